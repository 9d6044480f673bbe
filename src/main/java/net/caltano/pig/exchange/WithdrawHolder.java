/*
 * Represents one withdraw option cell in the grid. bind stores the item and sets text, visibility,
 * enabled and selected states from it. A tap on the cell passes the stored item to the
 * OnSelectListener, which the adapter sets on each bind and WithdrawFragment implements.
 */
package net.caltano.pig.exchange;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.util.ImageOptions;

public class WithdrawHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView tagView;
    private TextView titleView;
    private TextView descView;
    private WithdrawItem item;
    private OnSelectListener listener;

    public WithdrawHolder(ViewGroup parent) {
        super(ImageOptions.inflate(parent, R.layout.item_withdraw));
        tagView = itemView.findViewById(R.id.tag);
        titleView = itemView.findViewById(R.id.title);
        descView = itemView.findViewById(R.id.desc);
        itemView.setOnClickListener(this);
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void bind(WithdrawItem item) {
        this.item = item;
        // The tag view is hidden when the tag is null or empty, so a recycled cell never keeps an
        // earlier tag.
        if (!TextUtils.isEmpty(item.getTag())) {
            tagView.setVisibility(View.VISIBLE);
            tagView.setText(item.getTag());
            tagView.setEnabled(item.isEnabled());
        } else {
            tagView.setVisibility(View.GONE);
        }
        titleView.setText(item.getTitle());
        descView.setText(item.getDesc());
        titleView.setEnabled(item.isEnabled());
        // Android does not perform clicks on a disabled view, so options with enable false cannot
        // be selected by tapping.
        itemView.setEnabled(item.isEnabled());
        itemView.setSelected(item.isSelected());
    }

    @Override
    public void onClick(View v) {
        // Sends the item from the latest bind, which is the one shown at the cell's current
        // position.
        listener.onSelect(item);
        Log.d("WithdrawHolder", "onClick");
    }

    public interface OnSelectListener {
        void onSelect(WithdrawItem item);
    }
}
