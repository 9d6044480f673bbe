/*
 * Taxi-job stage: it uses the taxi background drawable and a background layout that provides the
 * BoilingView with two sprites. Its foreground holds a taxi view that bounces from construction
 * on.
 */
package net.caltano.pig.work.stage;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.caltano.anim.AnimationUtil;
import net.caltano.util.ImageOptions;
import net.caltano.pig.R;
import net.caltano.pig.work.WorkInfo;
import net.caltano.view.BoilingView;
import net.caltano.view.FloatingSprite;

public class TaxiStage extends StageHolder {

    /**
     * This field is set in createBackground during the StageHolder constructor. It keeps that
     * value because the field has no initializer.
     */
    private BoilingView boilingView;

    public TaxiStage(View itemView) {
        super(itemView);
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.work_taxi_bg;
    }

    @Override
    protected View createForeground(ViewGroup group) {
        View foreground = ImageOptions.inflate(group, R.layout.layout_work_taxi_fg);
        View taxi = foreground.findViewById(R.id.taxi);
        // The bounce starts inside the StageHolder constructor, with 900 and 4dp converted to
        // pixels.
        AnimationUtil.bounce(taxi, 900,
                ImageOptions.dpToPx(taxi.getContext(), 4));
        return foreground;
    }

    @Override
    public void bind(WorkInfo info) {
        super.bind(info);
        List<FloatingSprite> sprites = new ArrayList<>();
        ImageOptions.init(boilingView.getContext());
        Resources res = boilingView.getResources();
        // Both sprites share the second point (160, 85), the value 100 and the floats 1 and 0.6.
        // Only their drawable and first point differ, at x -50 and x 400.
        sprites.add(new FloatingSprite(res.getDrawable(R.drawable.work_taxi_pop1),
                ImageOptions.point(-50, 280),
                ImageOptions.point(160, 85),
                100,
                1f, 0.6f
        ));
        sprites.add(new FloatingSprite(res.getDrawable(R.drawable.work_taxi_pop2),
                ImageOptions.point(400, 280),
                ImageOptions.point(160, 85),
                100,
                1f, 0.6f));
        boilingView.setSprites(sprites.toArray(new FloatingSprite[0]));
    }

    @Override
    protected View createBackground(ViewGroup group) {
        View bg = ImageOptions.inflate(group, R.layout.layout_work_taxi_bg);
        boilingView = bg.findViewById(R.id.boiling);
        return bg;
    }


}
