/*
 * Lets the user pick a withdraw amount and submit it, with wechat and alipay tabs that each show
 * their own options and bound account. onViewCreated wires the views, shows the account from
 * UserManager, starts the options request and subscribes to user changes until onViewDestroyed.
 * The parser fills wechatItems and alipayItems, onResult shows the wechat list and reveals the
 * alipay tab if it has options, and taps on WithdrawHolder cells arrive in onSelect. The selected
 * tab, read from wechatTab.isSelected(), decides which account, list and bind action every later
 * step uses.
 */
package net.caltano.pig.exchange;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.conf.AppConfig;
import net.caltano.conf.PointFormatter;
import net.caltano.conf.alert.DialogInfo;
import net.caltano.conf.user.UserInfo;
import net.caltano.conf.user.UserManager;
import net.caltano.conf.action.ActionRouter;
import net.caltano.json.JsonProperty;
import net.caltano.pig.MainActivity;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class WithdrawFragment extends BaseFragment implements View.OnClickListener, UserManager.UserListener,
        UserRequest.ResultCallback, WithdrawHolder.OnSelectListener {

    private ImageView iconView;
    private TextView accountNameView;
    private TextView pointsView;
    private TextView bindButton;
    private TextView wechatTab;
    private TextView alipayTab;
    private View descContainer;
    private TextView descView;

    /**
     * The option last chosen in onSelect. It is cleared on tab switches and required by the submit
     * button.
     */
    private WithdrawItem selectedItem;

    private WithdrawAdapter adapter;

    private List<WithdrawItem> wechatItems;
    private List<WithdrawItem> alipayItems;

    private UserManager userManager;

    private void loadData() {
        // Lists are created before the request because the parser appends to them through
        // addAlipayWithdrawInfo and addWechatWithdrawInfo.
        wechatItems = new ArrayList<>();
        alipayItems = new ArrayList<>();
        new UserRequest(getContext(), this).requestWithdrawOptions();
    }

    /**
     * Refreshes the points and the account row for the selected tab. A null account name means
     * unbound, so the label invites binding and the button is enabled to open the bind action.
     * Otherwise the name is shown and the button is disabled.
     */
    private void updateAccountView() {
        UserInfo userInfo = userManager.getUserInfo();
        pointsView.setText(PointFormatter.format(userInfo.getPoints()));
        if (wechatTab.isSelected()) {
            iconView.setImageResource(R.drawable.sign_wechat);
            if (userInfo.getWechatName() != null) {
                accountNameView.setText(userInfo.getWechatName());
                bindButton.setText("已绑定");
                bindButton.setEnabled(false);
            }else{
                accountNameView.setText("绑定微信");
                bindButton.setText("去绑定");
                bindButton.setEnabled(true);
            }
        } else {
            iconView.setImageResource(R.drawable.sign_alipay);
            if (userInfo.getAlipayName() != null) {
                accountNameView.setText(userInfo.getAlipayName());
                bindButton.setText("已绑定");
                bindButton.setEnabled(false);
            }else{
                accountNameView.setText("绑定支付宝");
                bindButton.setText("去绑定");
                bindButton.setEnabled(true);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_withdraw;
    }

    public void selectWechat() {
        wechatTab.setSelected(true);
        alipayTab.setSelected(false);
        // The old selection is unflagged on its item so it does not appear selected when the user
        // switches back to the other tab.
        if (selectedItem != null) {
            selectedItem.setSelected(false);
            selectedItem = null;
        }
        descContainer.setVisibility(View.GONE);
        // Swapping the list alone does not redraw, so notifyDataSetChanged is needed for the grid
        // to show this tab's options.
        adapter.setItems(wechatItems);
        adapter.notifyDataSetChanged();
        updateAccountView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pointsView = view.findViewById(R.id.points);
        iconView = view.findViewById(R.id.profile);
        accountNameView = view.findViewById(R.id.name);
        alipayTab = view.findViewById(R.id.type_alipay);
        wechatTab = view.findViewById(R.id.type_wechat);
        // The wechat tab starts selected before the first updateAccountView, which reads this
        // state to pick the account to show.
        wechatTab.setSelected(true);
        bindButton = view.findViewById(R.id.status);
        bindButton.setOnClickListener(this);
        descContainer = view.findViewById(R.id.desc_container);
        descView = view.findViewById(R.id.desc);
        view.findViewById(R.id.close).setOnClickListener(this);
        view.findViewById(R.id.history).setOnClickListener(this);
        view.findViewById(R.id.submit).setOnClickListener(this);
        alipayTab.setOnClickListener(this);
        wechatTab.setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText("提现");

        RecyclerView listView = view.findViewById(R.id.list);
        // Options are laid out three per row.
        listView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        adapter = new WithdrawAdapter();
        adapter.setListener(this);
        listView.setAdapter(adapter);

        userManager = UserManager.getInstance(getContext());
        // Shows the cached account and points at once, before the options request returns.
        updateAccountView();
        loadData();
        // Registered here and removed in onViewDestroyed, so account changes only update views
        // that exist.
        userManager.addListener(this);
    }

    @Override
    public void onUserInfoChanged(UserInfo user) {
        updateAccountView();
    }

    @Override
    public void onViewDestroyed() {
        super.onViewDestroyed();
        userManager.removeListener(this);
    }

    @Override
    public void onSelect(WithdrawItem item) {
        selectedItem = item;
        // The adapter sets the selected flag on this item only, clears it on the rest, then
        // redraws the grid.
        adapter.selectItem(item);

        // A requirement text, when present, is shown below the grid. Otherwise the description
        // area is hidden.
        if (item.getRequirement() != null) {
            descContainer.setVisibility(View.VISIBLE);
            descView.setText(item.getRequirement());
        } else {
            descContainer.setVisibility(View.GONE);
        }
    }

    public void selectAlipay() {
        wechatTab.setSelected(false);
        alipayTab.setSelected(true);
        if (selectedItem != null) {
            selectedItem.setSelected(false);
            selectedItem = null;
        }
        descContainer.setVisibility(View.GONE);
        adapter.setItems(alipayItems);
        adapter.notifyDataSetChanged();
        updateAccountView();
    }

    @JsonProperty("alipay")
    public void addAlipayWithdrawInfo(WithdrawItem item) {
        alipayItems.add(item);
    }

    @JsonProperty("wechat")
    public void addWechatWithdrawInfo(WithdrawItem item) {
        wechatItems.add(item);
    }

    @Override
    public void onResult(int code) {
        // The result code is not checked. The wechat list is shown only if it has options.
        // Otherwise the adapter stays empty, as it starts.
        if (!wechatItems.isEmpty()) {
            adapter.setItems(wechatItems);
            adapter.notifyDataSetChanged();
        }
        // The alipay tab is only shown when alipay options exist
        if (!alipayItems.isEmpty()) {
            alipayTab.setVisibility(View.VISIBLE);
        }
        updateAccountView();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.close) {
            close();
        } else if (id == R.id.type_wechat) {
            selectWechat();
        } else if (id == R.id.type_alipay) {
            selectAlipay();
        } else if (id == R.id.status) {
            // The bind button opens the bind action for whichever tab is selected.
            if (wechatTab.isSelected()) {
                ActionRouter.open(getContext(), "wechat");
            } else {
                ActionRouter.open(getContext(), "alipay");
            }
        } else if (id == R.id.submit) {
            // The checks run in a fixed order and the first match wins: no selection, an error
            // text on the item, a dialog on the item, an unbound account for the selected tab,
            // then too few points. Only when all pass is the withdraw request sent. For example,
            // an item costing 50 points while the user has 30 shows the shortage toast, unless the
            // item also carries an error, which is shown instead.
            WithdrawItem item = selectedItem;
            if (item == null) {
                showToast("请选择兑换金额");
            } else if (!TextUtils.isEmpty(item.getError())) {
                MainActivity.showMessage(item.getError());
            }else if (item.getDialog() != null) {
                MainActivity.showDialog(item.getDialog());
            } else if (wechatTab.isSelected() && TextUtils.isEmpty(userManager.getUserInfo().getWechatName())) {
                DialogInfo info = new DialogInfo();
                info.setTitle("绑定微信");
                info.setMessage("提现需要绑定微信号");
                info.setNegLabel("放弃");
                info.setPosLabel("绑定");
                info.setPosIntent("gylucky://action?target=wechat");
                MainActivity.showDialog(info);
            } else if (alipayTab.isSelected() && TextUtils.isEmpty(userManager.getUserInfo().getAlipayName())) {
                DialogInfo info = new DialogInfo();
                info.setTitle("绑定支付宝");
                info.setMessage("提现需要绑定支付宝账号");
                info.setNegLabel("放弃");
                info.setPosLabel("绑定");
                info.setPosIntent("gylucky://action?target=alipay");
                MainActivity.showDialog(info);
            }else if (item.getPoints() > userManager.getUserInfo().getPoints()) {
                showToast(AppConfig.coinName + "不足");
            } else {
                // This request uses the constructor without this fragment as callback, and the
                // withdraw goes by the item's id.
                new UserRequest(getContext()).withdraw(item.getId());
            }
        }  else if (id == R.id.history) {
            ActionRouter.open(getContext(), "history");
        }
    }


}
