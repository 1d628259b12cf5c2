/*
 * A RecyclerView adapter that binds each ChargeModel to a price label and a coin count.
 * BaseRecyclerAdapter holds the items and calls createViewHolder and bindItem, and
 * ChargeViewHolder caches the two text views.
 */
package com.obdedex.com.account.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.api.model.ChargeModel;
import com.obdedex.com.common.adapter.BaseRecyclerAdapter;

public class ChargeAdapter extends BaseRecyclerAdapter<ChargeModel>  {

    public ChargeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return new ChargeViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.view_charge_item, parent, false));
    }

    @Override
    protected void bindItem(ChargeModel item, RecyclerView.ViewHolder viewHolder, int position) {
        ChargeViewHolder holder = (ChargeViewHolder) viewHolder;
        holder.priceText.setText(item.getShowMoney());
        // The gold count is joined to an empty string so that setText gets text. Passing a bare
        // int would pick the resource-id overload.
        holder.coinCountText.setText(""+item.getGold());
    }

    public static class ChargeViewHolder extends RecyclerView.ViewHolder {

        public TextView priceText;
        public TextView coinCountText;

        public ChargeViewHolder(View itemView) {
            super(itemView);
            priceText =  (TextView) itemView.findViewById(R.id.textPrice);
            coinCountText =  (TextView) itemView.findViewById(R.id.textCoinCount);
        }

    }

}
