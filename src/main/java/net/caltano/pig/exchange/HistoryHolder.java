/*
 * Holds the views of one history row, inflated from item_history, and fills them from an
 * ExchangeRecord in bind. The adapter calls bind each time the row is reused for another position.
 */
package net.caltano.pig.exchange;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.caltano.pig.R;
import net.caltano.util.ImageOptions;

public class HistoryHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private ImageView iconView;
    private TextView statusView;
    private TextView submitView;
    private TextView payView;

    public HistoryHolder(ViewGroup container) {
        super(ImageOptions.inflate(container, R.layout.item_history));
        titleView = itemView.findViewById(R.id.title);
        iconView = itemView.findViewById(R.id.profile);
        statusView = itemView.findViewById(R.id.status);
        submitView = itemView.findViewById(R.id.submit);
        payView = itemView.findViewById(R.id.pay);
    }

    public void bind(ExchangeRecord record) {
        titleView.setText(record.getTitle());
        statusView.setText(record.getStatus());
        submitView.setText(record.getSubmit());
        payView.setText(record.getPay());
        // Only the exact type "alipay" shows the alipay icon. Any other value, including null,
        // falls back to the wechat icon, since calling equals on the literal accepts a null type.
        if ("alipay".equals(record.getType())) {
            iconView.setImageResource(R.drawable.sign_alipay);
        } else {
            iconView.setImageResource(R.drawable.sign_wechat);
        }
    }
}
