/*
 * Wash-job stage: it uses the wash background drawable and a foreground layout whose BoilingView
 * gets six sprites on each bind, all drawn with one shared drawable.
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

public class WashStage extends StageHolder {

    /**
     * This field is assigned in createForeground during the StageHolder constructor. It keeps that
     * value only because the field has no initializer.
     */
    private BoilingView boilingView;

    public WashStage(View itemView) {
        super(itemView);
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.work_wash_bg;
    }

    @Override
    protected View createForeground(ViewGroup group) {
        View foreground = ImageOptions.inflate(group, R.layout.layout_work_wash_fg);
        boilingView = foreground.findViewById(R.id.boiling);
        return foreground;
    }

    @Override
    public void bind(WorkInfo info) {
        // super.bind runs first, so the title and countdown are set before the sprites.
        super.bind(info);
        List<FloatingSprite> sprites = new ArrayList<>();
        // One Drawable instance serves all six sprites.
        Drawable sprite = boilingView.getResources().getDrawable(R.drawable.work_wash_pop);
        ImageOptions.dpToPx(boilingView.getContext(), 1f);
        // The first points lie at y 170 for x 70, 100, 130 and 160, then at y 160 for x 220 and
        // 250. Each point goes through ImageOptions.point except the first sprite's raw Point(0,
        // 0).
        sprites.add(new FloatingSprite(sprite,
                ImageOptions.point(70, 170),
                new Point(0, 0),
                100,
                0.5f, 1.5f
        ));
        sprites.add(new FloatingSprite(sprite,
                ImageOptions.point(100, 170),
                ImageOptions.point(0, 40),
                200,
                0.6f, 2f
        ));

        sprites.add(new FloatingSprite(sprite,
                ImageOptions.point(130, 170),
                ImageOptions.point(30, 20),
                170,
                0.4f, 1f
        ));
        sprites.add(new FloatingSprite(sprite,
                ImageOptions.point(160, 170),
                ImageOptions.point(50, 80),
                150,
                0.8f, 1.5f
        ));

        sprites.add(new FloatingSprite(sprite,
                ImageOptions.point(220, 160),
                ImageOptions.point(280, 10),
                130,
                0.7f, 1.2f
        ));
        sprites.add(new FloatingSprite(sprite,
                ImageOptions.point(250, 160),
                ImageOptions.point(300, 5),
                80,
                0.8f, 1.4f
        ));
        // setSprites receives the six sprites as an array rebuilt on every bind.
        boilingView.setSprites(sprites.toArray(new FloatingSprite[0]));
    }
}
