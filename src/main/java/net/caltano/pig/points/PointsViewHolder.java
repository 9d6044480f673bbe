/*
 * Row view for one points record. The constructor inflates the item layout and keeps its title,
 * time and points text views. bindRecord fills those views from a PointsRecord, formatting the
 * time and the signed amount.
 */
package net.caltano.pig.points;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caltano.conf.PointFormatter;
import net.caltano.pig.R;
import net.caltano.util.ImageOptions;
import net.caltano.util.TimeFormat;

public class PointsViewHolder extends RecyclerView.ViewHolder {

    private TextView titleView;
    private TextView timeView;
    private TextView pointsView;

    public PointsViewHolder(ViewGroup parent) {
        super(ImageOptions.inflate(parent, R.layout.item_points_history));
        titleView = itemView.findViewById(R.id.title);
        timeView = itemView.findViewById(R.id.time);
        pointsView = itemView.findViewById(R.id.points);
    }

    public void bindRecord(PointsRecord record) {
        titleView.setText(record.getTitle());
        timeView.setText(TimeFormat.format(record.getTime()));
        // Gains get an explicit plus sign in front of the absolute value, so 5 shows as "+"
        // followed by formatAbs(5). Zero and negative amounts go through format unchanged, so zero
        // never gets a plus sign.
        if (record.getPoints() > 0) {
            pointsView.setText("+" + PointFormatter.formatAbs(record.getPoints()));
        } else {
            pointsView.setText(PointFormatter.format(record.getPoints()));
        }
    }

}
