/*
 * Binds a list of book-resource entities to radio-button rows and highlights the row whose index
 * equals currentPosition. Selection is shown through setSelected, not through the checked state,
 * and changing currentPosition rebinds every row. Taps and checked-state changes on a row are
 * passed to the IClickItemListener with the row's position and holder, and the caller decides
 * whether to move currentPosition.
 */
package com.mitanex.readingBook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dravaren.basesdk.service.basecloud.entity.BookResourceLibraryInfoEntity;
import com.mitanex.readingBook.R;
import com.mitanex.readingBook.audiotips.ClickAudioListener;
import com.mitanex.readingBook.listener.IClickItemListener;

import java.util.List;

public class RvBookResourceAdapter extends RecyclerView.Adapter<RvBookResourceAdapter.BookResourceHolder> {
    private Context context;
    private List<BookResourceLibraryInfoEntity> bookResourceLibraryInfoEntities;
    private LayoutInflater layoutInflater;
    private IClickItemListener clickItemListener;

    /**
     * Index of the highlighted row; it starts at 0, so the first item shows as selected until
     * setCurrentPosition is called.
     */
    private int currentPosition;

    public RvBookResourceAdapter(Context context, List<BookResourceLibraryInfoEntity> bookResourceLibraryInfoEntities, IClickItemListener clickItemListener) {
        this.context = context;
        this.bookResourceLibraryInfoEntities = bookResourceLibraryInfoEntities;
        this.clickItemListener = clickItemListener;
        layoutInflater = LayoutInflater.from(context);
        currentPosition = 0;
    }

    public void setCurrentPosition(int currentPosition) {
        // An equal value is ignored to avoid a full rebind. Any other value redraws every row,
        // because the row that was selected before must also be cleared.
        if (currentPosition != this.currentPosition) {
            this.currentPosition = currentPosition;
            notifyDataSetChanged();
        }
    }

    @NonNull
    @Override
    public BookResourceHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.preview_fragment_item_book_resource, parent, false);
        return new BookResourceHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final BookResourceHolder holder, final int position) {
        final BookResourceLibraryInfoEntity bookResourceLibraryInfoEntity = bookResourceLibraryInfoEntities.get(position);
        // Both branches are needed because holders are recycled: a holder that showed the selected
        // row may later be bound to another position.
        if (position == currentPosition) {
            holder.rbBookResource.setSelected(true);
        } else {
            holder.rbBookResource.setSelected(false);
        }
        holder.rbBookResource.setText(bookResourceLibraryInfoEntity.getName());
        // ClickAudioListener plays the click sound and records the event before click runs, and
        // then the bound position is reported.
        holder.rbBookResource.setOnClickListener(new ClickAudioListener() {
            @Override
            public void click(View v) {
                if (clickItemListener != null) {
                    clickItemListener.onItem(position, holder);
                }
            }
        });
        // A checked-state change also reports the same position and holder as a tap does.
        holder.rbBookResource.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (clickItemListener != null) {
                clickItemListener.onItem(position, holder);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before the data arrives.
        return bookResourceLibraryInfoEntities == null ? 0 : bookResourceLibraryInfoEntities.size();
    }

    static class BookResourceHolder extends RecyclerView.ViewHolder {
        RadioButton rbBookResource;
        View line;

        public BookResourceHolder(@NonNull View itemView) {
            super(itemView);
            rbBookResource = itemView.findViewById(R.id.rb_book_resource);
            line = itemView.findViewById(R.id.line);
        }
    }
}
