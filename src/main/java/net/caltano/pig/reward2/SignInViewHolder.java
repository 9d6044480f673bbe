/*
 * Row view for one sign-in day: it inflates item_sign_in into the parent and fills in the title
 * and formatted points from a SignInInfo.
 */
package net.caltano.pig.reward2;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.conf.PointFormatter;
import net.caltano.util.ImageOptions;
import net.caltano.pig.R;

public class SignInViewHolder extends RecyclerView.ViewHolder {
    private TextView titleView;
    private TextView pointsView;

    public SignInViewHolder(ViewGroup viewGroup) {
        super(ImageOptions.inflate(viewGroup, R.layout.item_sign_in));
        this.titleView = this.itemView.findViewById(R.id.title);
        this.pointsView = this.itemView.findViewById(R.id.points);
    }

    public void bind(SignInInfo signInInfo) {
        this.titleView.setText(signInInfo.getTitle());
        this.pointsView.setText(PointFormatter.formatPoints(signInInfo.getPoints()));
        // A signed day is marked through the row's selected state rather than a separate view, and
        // rebinding an unsigned day clears it.
        this.itemView.setSelected(signInInfo.getSigned());
    }
}
