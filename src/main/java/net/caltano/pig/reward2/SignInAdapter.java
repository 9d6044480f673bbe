/*
 * RecyclerView adapter that shows a list of SignInInfo, with one SignInViewHolder per item.
 */
package net.caltano.pig.reward2;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class SignInAdapter extends RecyclerView.Adapter<SignInViewHolder> {
    private List<SignInInfo> items;

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items != null ? items.size() : 0;
    }

    @Override
    public SignInViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return newViewHolder(viewGroup, viewType);
    }

    @Override
    public void onBindViewHolder(SignInViewHolder holder, int pos) {
        bindItem(holder, pos);
    }

    /**
     * Keeps the given list itself and does not notify; the caller then calls notifyDataSetChanged,
     * as TaskFragment does.
     */
    public void setItems(List<SignInInfo> list) {
        this.items = list;
    }

    public void bindItem(SignInViewHolder holder, int pos) {
        holder.bind(items.get(pos));
    }

    /**
     * viewType is ignored, so every row uses the same holder and layout.
     */
    public SignInViewHolder newViewHolder(ViewGroup viewGroup, int viewType) {
        return new SignInViewHolder(viewGroup);
    }
}
