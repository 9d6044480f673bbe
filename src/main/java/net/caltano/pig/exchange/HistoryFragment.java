/*
 * Shows the user's exchange history in a vertical list. onViewCreated attaches an empty
 * HistoryAdapter, then loadRecords sends the history request with this fragment as callback. The
 * JSON parser appends each entry through addHistory into the records list, and onResult hands that
 * same list to the adapter and redraws it. The close button ends the fragment.
 */
package net.caltano.pig.exchange;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.caltano.json.JsonProperty;
import net.caltano.pig.R;
import net.caltano.pig.request.UserRequest;
import net.caltano.ui.BaseFragment;

public class HistoryFragment extends BaseFragment implements View.OnClickListener, UserRequest.ResultCallback {
    private List<ExchangeRecord> records;

    private HistoryAdapter adapter;

    private void loadRecords() {
        // A fresh list is made before each request so the parser's addHistory calls have a target
        // and entries from an earlier load are dropped.
        records = new ArrayList<>();
        new UserRequest(getContext(), this).requestExchangeHistory();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_history;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.title)).setText("兑换记录");

        RecyclerView listView = view.findViewById(R.id.list);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new HistoryAdapter();
        listView.setAdapter(adapter);

        loadRecords();
    }

    // Filled by the JSON parser for each entry of "list"
    @JsonProperty("list")
    public void addHistory(ExchangeRecord record) {
        records.add(record);
    }

    @Override
    public void onResult(int code) {
        // The result code is not checked. An empty result leaves the adapter on whatever list it
        // already had, which is none after the first load.
        if (!records.isEmpty()) {
            adapter.setRecords(records);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            close();
        }
    }
}
