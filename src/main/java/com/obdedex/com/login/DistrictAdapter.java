/*
 * Flattens country groups into one ListView list, placing a heading row for each group before one
 * row per country. A row whose code is empty counts as a heading: getItemViewType gives it type 1,
 * and getView inflates the heading layout showing only the name. Every other row is type 0 and
 * shows the name and the code with "+" in front. Views are recycled through a ViewHolder kept as
 * the view's tag. The two declared view types make sure a recycled view always comes from the
 * matching layout.
 */
package com.obdedex.com.login;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdedex.com.R;
import com.obdedex.com.login.model.District;

import java.util.ArrayList;

public class DistrictAdapter extends BaseAdapter {
    Context context;
    private ArrayList<District> districts = new ArrayList<District>();

    CountryDataLoader.CountryGroup[] groups;

    int position;

    /**
     * Scratch reference reused while the constructor builds rows. Afterwards it points at the last
     * row added.
     */
    District currentDistrict;

    /**
     * groups and every group's countries array must be non-null. For groups A{x, y} and B{z}, the
     * rows are A, x, y, B, z, five in all.
     */
    public DistrictAdapter(CountryDataLoader.CountryGroup[] groups,Context context){
        this.context = context;
        this.groups = groups;
        for(int i=0; i<groups.length; i++){
            currentDistrict = new District();
            currentDistrict.setCountry(groups[i].groupName);
            // An empty code is what marks a heading. A country whose JSON code is empty would also
            // be shown as a heading.
            currentDistrict.setCode("");
            districts.add(currentDistrict);
            for(int j=0; j<groups[i].countries.length; j++){
                currentDistrict = new District();
                currentDistrict.setCountry(groups[i].countries[j].name);
                currentDistrict.setCode(groups[i].countries[j].code);
                districts.add(currentDistrict);
            }
        }
    }

    @Override
    public int getCount() {
        return districts.size();
    }

    @Override
    public Object getItem(int position) {
        return getDistrict(position);
    }

    public District getDistrict(int position){
        return districts.get(position);
    }

    public static class ViewHolder{
        TextView nameText;
        TextView numberText;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the values getItemViewType returns, 0 and 1, because ListView expects types
        // between 0 and the count minus one.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        District  district = districts.get(position);
        // TextUtils.isEmpty treats both null and "" as empty, so either one makes the row a
        // heading.
        if(TextUtils.isEmpty(district.getCode())){
            return 1;
        }else{
            return 0;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // ListView passes only a convertView of the same type, so the tag cast to ViewHolder holds
        // for either layout.
        switch (getItemViewType(position)) {
            case 0: {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.district_normal_item, parent, false);
                    holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
                    holder.numberText = (TextView) convertView.findViewById(R.id.text_number);
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.nameText.setText(districts.get(position).getCountry());
                // A code of "1" is shown as "+1".
                holder.numberText.setText("+"+districts.get(position).getCode());
                break;
            }
            case 1: {
                ViewHolder holder = null;
                if (convertView == null) {
                    holder = new ViewHolder();
                    convertView = LayoutInflater.from(context).inflate(R.layout.district_unnormal_item, parent, false);
                    holder.nameText = (TextView) convertView.findViewById(R.id.text_name);
                    // Heading holders set only nameText. numberText stays null for them.
                    convertView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                }
                holder.nameText.setText(districts.get(position).getCountry());
                break;
            }
            default:
                return null;
        }
        return convertView;
    }

    /**
     * Drops the row list. After this call the adapter must not be asked for counts or views.
     */
    public void clear(){
        if (districts != null) {
            districts = null;
        }
    }
}
