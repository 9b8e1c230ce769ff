package unnamed;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A strip of choices, each one item view; a tap reports the item's position, and the chosen
 * item is marked as activated.
 */
public abstract class PickerAdapter extends RecyclerView.Adapter<PickerAdapter.Holder> {
    protected final Activity activity;
    private final int layoutId;
    private int selectedPosition = -1;

    protected PickerAdapter(Activity activity, int layoutId) {
        this.activity = activity;
        this.layoutId = layoutId;
    }

    /** Fills the item view for this position. */
    protected abstract void bind(View view, int position);

    /** Tells the activity which position was tapped. */
    protected abstract void onPicked(int position);

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        bind(holder.itemView, position);
        holder.itemView.setActivated(position == selectedPosition);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPicked(holder.getAdapterPosition());
            }
        });
    }

    public static class Holder extends RecyclerView.ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }
}
