/*
 * Renders each MenuItem as one TextView with its icon on the left, reusing the recycled row
 * whenever the list hands back a TextView.
 */
package adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import app.promo.MenuItem;

/**
 * The launch screen's popup menu: each item's icon and title.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    public MenuAdapter(Context context, List<MenuItem> items) {
        // Resource id 0 is never inflated, since getView builds every row itself.
        super(context, 0, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
        MenuItem item = getItem(position);
        // Every property is set on each call, because a reused row still carries the previous
        // item's text and icon.
        row.setText(item.title);
        row.setTextColor(Color.WHITE);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(24, 24, 24, 24);
        row.setCompoundDrawablePadding(24);
        row.setCompoundDrawablesWithIntrinsicBounds(item.iconRes, 0, 0, 0);
        return row;
    }
}
