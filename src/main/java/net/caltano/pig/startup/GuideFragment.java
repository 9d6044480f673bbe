/*
 * Tutorial overlay that walks a new player through five steps: summon, merge, a second summon,
 * recycle, and opening the user area. It measures the real grid, button and user views passed to
 * newInstance, builds one GuideInfo per step, and shows the current one in the GuideView. A touch
 * on the overlay's own grid, button or user view reaches the matching real view only if it starts
 * inside the current step's first target rectangle. Store events arriving through advanceStep move
 * the guide to the next step.
 */
package net.caltano.pig.startup;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import net.caltano.conf.game.ConfigStore;
import net.caltano.pig.R;
import net.caltano.stats.Analytics;
import net.caltano.ui.BaseFragment;
import net.caltano.view.GuideInfo;
import net.caltano.view.GuideView;

public class GuideFragment extends BaseFragment implements View.OnTouchListener, ConfigStore.StoreScoreListener {
  private View houseGridView;

  private View buttonView;

  private View userView;

  /**
   * One entry per tutorial step, filled by buildSteps; stepIndex selects the one on screen.
   */
  private GuideInfo[] guideSteps = new GuideInfo[5];

  /**
   * Starts at -1. onStarted later reads guideSteps[stepIndex], so advanceStep must have raised it
   * to at least 0 by then.
   */
  private int stepIndex = -1;

  private Rect buttonRect = new Rect();

  private ConfigStore dataManager;

  private View touchTarget;

  private GuideView guideView;

  private void buildSteps() {
    buttonView.getGlobalVisibleRect(buttonRect);
    Log.d("GuideFragment", "" + buttonRect);
    Rect gridRect = new Rect();
    houseGridView.getGlobalVisibleRect(gridRect);
    // The grid is treated as 4 columns by 3 rows. For example, a 1080x900 grid gives 270x300
    // cells, with rect0 as the top-left cell and rect1 the cell to its right.
    int cellWidth = gridRect.width() / 4, cellHeight = gridRect.height() / 3;
    Rect rect0 = gridRect;
    rect0.right = rect0.left + cellWidth;
    rect0.bottom = rect0.top + cellHeight;
    Rect rect1 = new Rect(rect0);
    rect1.offset(cellWidth, 0);
    // 点击召唤
    GuideInfo guideInfo0 = new GuideInfo();
    guideInfo0.setTargets(buttonRect);
    // The tip is centred on the button and anchored half a button height above its top edge.
    guideInfo0.setTip("点击召唤你的第一个福猪", buttonRect.centerX(), buttonRect.top - buttonRect.height() / 2);
    guideSteps[0] = guideInfo0;
    // 拖动合并
    GuideInfo guideInfo1 = new GuideInfo();
    guideInfo1.setTargets(rect0, rect1);
    guideInfo1.setGravity(Gravity.RIGHT);
    guideInfo1.setTip("将两个相同等级的猪\n拖动合成高等级的猪", rect1.right, rect1.bottom + rect1.height() / 2);
    guideSteps[1] = guideInfo1;
    // Step 2 highlights the button again and sets no tip.
    GuideInfo guideInfo2 = new GuideInfo();
    guideInfo2.setTargets(buttonRect);
    guideSteps[2] = guideInfo2;
    // 拖动回收
    GuideInfo guideInfo3 = new GuideInfo();
    guideInfo3.setTargets(rect0, buttonRect);
    guideInfo3.setGravity(Gravity.BOTTOM);
    // The tip sits a full button height above the button, higher than in step 0.
    guideInfo3.setTip("将福猪拖动至回收按钮\n可回收并返回一定的福气值", buttonRect.centerX(), buttonRect.top - buttonRect.height());
    guideSteps[3] = guideInfo3;

    Rect userRect = new Rect();
    userView.getGlobalVisibleRect(userRect);
    GuideInfo guideInfo4 = new GuideInfo();
    guideInfo4.setTargets(userRect);
    guideInfo4.setTip("点击进入个人中心\n了解更多功能，还可以提现哦", rect1.right, userRect.bottom + userRect.height());
    guideSteps[4] = guideInfo4;
  }

  public static GuideFragment newInstance(View housesGrid, View buttonView, View userView) {
    GuideFragment fragment = new GuideFragment();
    fragment.setViews(housesGrid, buttonView, userView);
    return fragment;
  }

  private void setViews(View housesGrid, View buttonView, View userView) {
    this.houseGridView = housesGrid;
    this.buttonView = buttonView;
    this.userView = userView;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_guide;
  }

  @Override
  public boolean hasMoreSteps() {
    // The -1 start also counts as having steps left, so this stays true until stepIndex reaches 5.
    return stepIndex < guideSteps.length;
  }

  @Override
  public void advanceStep(int index, int type) {
    // Only these type codes move the guide forward; any other value leaves the current step
    // unchanged. Past the last step nothing new is drawn.
    if (type == ConfigStore.TYPE_POINTS_BUY || type == ConfigStore.TYPE_MERGE || type == ConfigStore.TYPE_BUY
        || type == ConfigStore.TYPE_RECALL) {
      stepIndex++;
      if (stepIndex < guideSteps.length) {
        guideView.setGuideInfo(guideSteps[stepIndex]);
        guideView.invalidate();
      }
    }
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    dataManager = ConfigStore.getInstance(getContext());
    // Registered here and removed in onViewDestroyed, so steps only advance while the overlay's
    // view exists.
    dataManager.addListener(this);
    guideView = (GuideView) view;
    view.findViewById(R.id.house_grid).setOnTouchListener(this);
    view.findViewById(R.id.button).setOnTouchListener(this);
    view.findViewById(R.id.user).setOnTouchListener(this);
    buttonView.performClick();

  }

  @Override
  public void onStarted() {
    super.onStarted();
    // Steps are built one second after start, not in onViewCreated, from each view's global
    // visible rect at that moment.
    guideView.postDelayed(new Runnable() {
      @Override
      public void run() {
        buildSteps();
        guideView.setGuideInfo(guideSteps[stepIndex]);
        guideView.invalidate();
      }
    }, 1000);
  }

  @Override
  public void onViewDestroyed() {
    super.onViewDestroyed();
    dataManager.removeListener(this);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    try {
      // Only an ACTION_DOWN inside the current step's first target can choose a forwarding target;
      // later moves and the up then follow that target.
      if (touchTarget == null && stepIndex < guideSteps.length) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
          Log.d("GuideFragment", "event+" + (int) event.getX() + "," + (int) event.getY());
          if (guideSteps[stepIndex].getTargets()[0].contains((int) event.getRawX(), (int) event.getRawY())) {
            if(v.getId() == R.id.button) {
              touchTarget = buttonView;
            } else if(v.getId() == R.id.user) {
              // A tap inside the target on the user view ends the guide with a toast and forwards
              // nothing.
              finishGuide();
              showToast("你已经学会了，开始游戏吧");
              touchTarget = null;
            } else {
              touchTarget = houseGridView;
            }
          }
        }
      }
      if (touchTarget != null) {
        touchTarget.dispatchTouchEvent(event);
        // The target is released on UP or CANCEL, so each new gesture must start inside the step's
        // target again.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
          touchTarget = null;
        }
      }
    } catch (Exception e) {
      // Any exception while routing a touch ends the guide and reports the error.
      finishGuide();
      Analytics.reportError(e);
    }
    return false;
  }

}
