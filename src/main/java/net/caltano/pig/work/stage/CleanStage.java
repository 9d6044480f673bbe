/*
 * Clean-job stage: it sets the clean background and inflates a foreground whose tool view swings
 * continuously. On bind its BoilingView gets four sprites, each with its own drawable.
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

public class CleanStage extends StageHolder {

    /**
     * This field is assigned in createForeground during the StageHolder constructor. It keeps that
     * value because the field has no initializer to reset it after super returns.
     */
    private BoilingView boilingView;

    public CleanStage(View itemView) {
        super(itemView);
    }

    @Override
    protected int getBackgroundRes() {
        return R.drawable.work_clean_bg;
    }

    @Override
    protected View createForeground(ViewGroup group) {
        View foreground = ImageOptions.inflate(group, R.layout.layout_work_clean_fg);
        View tool = foreground.findViewById(R.id.tool);
        // The swing starts as soon as the stage is constructed, before bind. It uses 10dp and 30dp
        // converted to pixels for this device, and passes 2000 and 2 unchanged.
        AnimationUtil.swing(tool,
                ImageOptions.dpToPx(tool.getContext(), 10f),
                ImageOptions.dpToPx(tool.getContext(), 30f),
                2000, 2);
        boilingView = foreground.findViewById(R.id.boiling);
        return foreground;
    }

    @Override
    public void bind(WorkInfo info) {
        super.bind(info);
        List<FloatingSprite> sprites = new ArrayList<>();
        Resources res = boilingView.getResources();
        // ImageOptions is given the view's context before the ImageOptions.point calls build the
        // sprite points.
        ImageOptions.init(boilingView.getContext());
        sprites.add(new FloatingSprite(
                res.getDrawable(R.drawable.work_clean_pop),
                ImageOptions.point(100, 200),
                ImageOptions.point(0, 0),
                100,
                0.5f, 1f
        ));
        sprites.add(new FloatingSprite(
                res.getDrawable(R.drawable.work_clean_pop1),
                ImageOptions.point(120, 210),
                ImageOptions.point(100, 40),
                80,
                0.8f, 1.4f
        ));

        sprites.add(new FloatingSprite(
                res.getDrawable(R.drawable.work_clean_pop2),
                ImageOptions.point(140, 160),
                ImageOptions.point(150, 50),
                200,
                1f, 2f
        ));
        sprites.add(new FloatingSprite(
                res.getDrawable(R.drawable.work_clean_pop3),
                ImageOptions.point(100, 190),
                ImageOptions.point(50, 100),
                170,
                0.7f, 1f
        ));

        // Unlike BuildStage and WashStage, each sprite here gets a separate drawable, pop through
        // pop3.
        boilingView.setSprites(sprites.toArray(new FloatingSprite[0]));
    }

}
