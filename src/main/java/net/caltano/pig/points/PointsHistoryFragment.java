/*
 * Page that lists the user's points history, newest first. onViewCreated wires the close button,
 * title and list, then calls loadHistory, which starts an empty list and sends a history request
 * with this fragment as the callback. Each entry under the "list" JSON key arrives through
 * addHistory. onResult then sorts the collected records by time and hands that same list object to
 * the adapter.
 */
package net.caltano.pig.points;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.page.PageFragment;

public class PointsHistoryFragment extends PageFragment implements View.OnClickListener, UserRequest.ResultCallback {

    private PointsAdapter adapter;

    private List<PointsRecord> records;

    /**
     * The list is replaced before the request, so entries from an earlier load are not mixed in;
     * addHistory depends on it already existing.
     */
    private void loadHistory() {
        records = new ArrayList<>();
        new UserRequest(getContext(), this).requestPointsHistory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_points;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText("猪币明细");
        RecyclerView recyclerView = view.findViewById(R.id.list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new PointsAdapter();
        recyclerView.setAdapter(adapter);
        loadHistory();
    }

    @JsonProperty("list")
    public void addHistory(PointsRecord record) {
        records.add(record);
    }

    @Override
    public void onResult(int resultCode) {
        // An empty result leaves the adapter as it was, which is no rows on the first load;
        // resultCode itself is not looked at.
        if (!records.isEmpty()) {
            // newest first
            Collections.sort(records, new Comparator<PointsRecord>() {
                @Override
                public int compare(PointsRecord o1, PointsRecord o2) {
                    // o2 is compared before o1, which gives descending time: records with times
                    // 100 and 200 end up ordered 200, then 100.
                    return Long.compare(o2.getTime(), o1.getTime());
                }
            });
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            dismiss();
        }
    }
}
