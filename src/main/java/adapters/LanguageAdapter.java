/*
 * Lists languages as single TextView rows, taking the name and the flag at the same index from a
 * string array and a TypedArray, so flags must be at least as long as names. selectedPosition is
 * the only state. onBindViewHolder paints the row at that index black on the active colour and
 * every other row white on transparent. A tap moves the index and repaints only the old row and
 * the new one.
 */
package adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renmemex.facenhancer.R;

/**
 * The language picker's rows: each language's name beside its flag. A tap marks that row.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.Holder> {
    public final String[] names;
    public final TypedArray flags;
    public final Context context;
    /**
     * -1 means no row is selected, so nothing is highlighted until the first tap.
     */
    public int selectedPosition = -1;

    public LanguageAdapter(String[] names, TypedArray flags, Context context) {
        this.names = names;
        this.flags = flags;
        this.context = context;
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public final TextView name;

        Holder(TextView name) {
            super(name);
            this.name = name;
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(context);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(32, 24, 32, 24);
        row.setCompoundDrawablePadding(32);
        row.setTextSize(18);
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        holder.name.setText(names[position]);
        // A missing flag entry yields resource 0, which leaves the row with no left drawable
        // rather than failing.
        holder.name.setCompoundDrawablesWithIntrinsicBounds(flags.getResourceId(position, 0), 0, 0, 0);
        boolean selected = position == selectedPosition;
        holder.name.setTextColor(selected ? Color.BLACK : Color.WHITE);
        holder.name.setBackgroundColor(selected ? context.getResources().getColor(R.color.drawable_active) : Color.TRANSPARENT);
        holder.name.setOnClickListener(v -> {
            int previous = selectedPosition;
            // The holder's current adapter position is read at tap time instead of the bound
            // position, because the row may have moved since it was bound.
            selectedPosition = holder.getAdapterPosition();
            // For example, with row 2 marked, a tap on row 5 repaints row 2 as unmarked and row 5
            // as marked. On the first tap previous is -1, so only the new row is repainted.
            if (previous >= 0) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(selectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return names.length;
    }
}
