/*
 * Coding-job stage: it uses the coding background drawable and a plain foreground layout. A
 * background layout supplies the BoilingView, which gets four sprites on bind.
 */
package net.caltano.pig.work.stage;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.caltano.util.ImageOptions;
import net.caltano.pig.R;
import net.caltano.pig.work.WorkInfo;
import net.caltano.view.BoilingView;
import net.caltano.view.FloatingSprite;

public class CodingStage extends StageHolder {

    /**
     * This field is set in createBackground during the StageHolder constructor. Because it has no
     * initializer the assignment survives, and bind relies on it being set.
     */
    private BoilingView boilingView;

    public CodingStage(View itemView) {
        super(itemView);
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.work_coding_bg;
    }

    @Override
    protected View createForeground(ViewGroup group) {
        return ImageOptions.inflate(group, R.layout.layout_work_coding_fg);
    }

    @Override
    public void bind(WorkInfo info) {
        super.bind(info);
        List<FloatingSprite> sprites = new ArrayList<>();
        // Every first point goes through ImageOptions.point after init, and all four sit at x 350
        // with y values 0, 50, 60 and 100.
        ImageOptions.init(boilingView.getContext());
        Resources res = boilingView.getResources();
        // These sprites use the four-argument FloatingSprite constructor, without the two float
        // values the other stages pass.
        sprites.add(new FloatingSprite(
                res.getDrawable(R.drawable.work_coding_pop1),
                ImageOptions.point(350, 0),
                ImageOptions.point(90, 0),
                80
        ));

        sprites.add(new FloatingSprite(
                res.getDrawable(R.drawable.work_coding_pop2),
                ImageOptions.point(350, 50),
                ImageOptions.point(100, 50),
                50
        ));

        sprites.add(new FloatingSprite(
                res.getDrawable(R.drawable.work_coding_pop3),
                ImageOptions.point(350, 60),
                ImageOptions.point(80, 60),
                60
        ));

        sprites.add(new FloatingSprite(
                res.getDrawable(R.drawable.work_coding_pop4),
                ImageOptions.point(350, 100),
                ImageOptions.point(130, 100),
                70
        ));

        boilingView.setSprites(sprites.toArray(new FloatingSprite[0]));
    }

    @Override
    protected View createBackground(ViewGroup group) {
        // Inflates layout_work_taxi_bg, the same layout TaxiStage uses, and keeps its boiling
        // view. StageHolder then adds the returned view to the bg container.
        View bg = ImageOptions.inflate(group, R.layout.layout_work_taxi_bg);
        boilingView = bg.findViewById(R.id.boiling);
        return bg;
    }
}
