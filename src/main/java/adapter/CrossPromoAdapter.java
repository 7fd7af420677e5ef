/*
 * Shows promoted apps in a RecyclerView whose cells are built in code: a vertical stack of a
 * square icon over a white name. onCreateViewHolder builds each cell once and keeps its two
 * children in the Holder, so onBindViewHolder only has to fill them from the AppInfo at that
 * position. The list is held by reference, so changes to it show only after the owner notifies the
 * adapter.
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmemex.facenhancer.R;
import com.squareup.picasso.Picasso;

import java.util.List;

import model.AppInfo;

/**
 * The cross-promo grid: each app's icon, loaded from its URL, above its name. A tap opens the
 * app's store page.
 */
public class CrossPromoAdapter extends RecyclerView.Adapter<CrossPromoAdapter.Holder> {
    public final Context context;
    public final List<AppInfo> apps;

    public CrossPromoAdapter(Context context, List<AppInfo> apps) {
        this.context = context;
        this.apps = apps;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final ImageView icon;
        public final TextView name;

        Holder(LinearLayout cell, ImageView icon, TextView name) {
            super(cell);
            this.icon = icon;
            this.name = name;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(8, 8, 8, 8);
        ImageView icon = new ImageView(context);
        // The icon is 64 density-independent pixels square, so at density 2.0 it is 128 pixels;
        // the cell padding of 8 is in raw pixels.
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        cell.addView(icon, new LinearLayout.LayoutParams(size, size));
        TextView name = new TextView(context);
        name.setTextColor(Color.WHITE);
        name.setGravity(Gravity.CENTER);
        cell.addView(name);
        return new Holder(cell, icon, name);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        AppInfo app = apps.get(position);
        holder.name.setText(app.getAppName());
        // Picasso shows the progress drawable while the icon loads and the error drawable if the
        // load fails. It also drops any earlier request aimed at the same recycled ImageView, so a
        // scrolled cell never ends up with a stale icon.
        Picasso.get().load(app.getIconUrl()).placeholder(R.drawable.progress_animation).error(R.drawable.error).into(holder.icon);
        // The listener is set again on every bind, so a recycled cell always opens the store page
        // of the app it now shows, using that app's package name.
        holder.itemView.setOnClickListener(v -> context.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()))));
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }
}
