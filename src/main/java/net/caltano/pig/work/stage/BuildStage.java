/*
 * Build-job stage: it uses the build background drawable and a foreground layout holding a
 * BoilingView, which gets four floating sprites on each bind.
 */
package net.caltano.pig.work.stage;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import net.caltano.util.ImageOptions;
import net.caltano.pig.R;
import net.caltano.pig.work.WorkInfo;
import net.caltano.view.BoilingView;
import net.caltano.view.FloatingSprite;

public class BuildStage extends StageHolder {

    /**
     * This field is assigned in createForeground, which runs inside the StageHolder constructor.
     * The assignment survives only because the field has no initializer; an initializer would
     * reset it to null after super returns.
     */
    private BoilingView boilingView;

    public BuildStage(View itemView) {
        super(itemView);
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.work_build_bg;
    }

    @Override
    protected View createForeground(ViewGroup group) {
        View fg = ImageOptions.inflate(group, R.layout.layout_work_build_fg);
        boilingView = fg.findViewById(R.id.boiling);
        return fg;
    }

    @Override
    public void bind(WorkInfo info) {
        // super.bind sets the title and starts the countdown before the sprites are attached.
        super.bind(info);
        List<FloatingSprite> sprites = new ArrayList<>();
        // One Drawable instance is shared by all four sprites, whose points are given as raw Point
        // values rather than through ImageOptions.point.
        Drawable sprite = boilingView.getResources().getDrawable(R.drawable.work_wash_pop);
        sprites.add(new FloatingSprite(
                sprite,
                new Point(200, 200),
                new Point(0, 0),
                100,
                0.5f, 1f
        ));
        sprites.add(new FloatingSprite(
                sprite,
                new Point(500, 200),
                new Point(800, 10),
                80,
                0.8f, 1.4f
        ));
        sprites.add(new FloatingSprite(
                sprite,
                new Point(300, 200),
                new Point(0, 100),
                200,
                1f, 2f
        ));
        sprites.add(new FloatingSprite(
                sprite,
                new Point(400, 400),
                new Point(100, 200),
                170,
                0.7f, 1f
        ));
        // The sprite list is rebuilt on every bind and handed over as an array.
        boilingView.setSprites(sprites.toArray(new FloatingSprite[0]));
    }
}
