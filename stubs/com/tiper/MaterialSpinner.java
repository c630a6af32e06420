// Replacement for com.tiper:material-spinner (small working drop-down: shows the selected item's text,
// a tap opens a plain chooser dialog, and a selection is reported to the OnItemSelectedListener).
package com.tiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;

/**
 * This extends a plain text view, unlike the library's spinner, which extends TextInputLayout.
 */
public class MaterialSpinner extends AppCompatTextView {

    public interface OnItemSelectedListener {
        void onItemSelected(MaterialSpinner parent, View view, int position, long id);
        void onNothingSelected(MaterialSpinner parent);
    }

    private ListAdapter adapter;
    private OnItemSelectedListener onItemSelectedListener;
    private int selectedPosition = AdapterView.INVALID_POSITION;

    public MaterialSpinner(Context context) { this(context, null); }

    public MaterialSpinner(Context context, AttributeSet attrs) { this(context, attrs, android.R.attr.textViewStyle); }

    public MaterialSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setFocusable(true);
    }

    public ListAdapter getAdapter() { return adapter; }

    public void setAdapter(ListAdapter adapter) {
        this.adapter = adapter;
        selectedPosition = AdapterView.INVALID_POSITION;
        setText(null);
    }

    public OnItemSelectedListener getOnItemSelectedListener() { return onItemSelectedListener; }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) { this.onItemSelectedListener = listener; }

    public int getSelectedItemPosition() { return selectedPosition; }

    public Object getSelectedItem() {
        return adapter != null && selectedPosition >= 0 && selectedPosition < adapter.getCount() ? adapter.getItem(selectedPosition) : null;
    }

    public void setSelection(int position) {
        if (adapter != null && position >= 0 && position < adapter.getCount()) {
            selectedPosition = position;
            setText(String.valueOf(adapter.getItem(position)));
            if (onItemSelectedListener != null)
                onItemSelectedListener.onItemSelected(this, this, position, adapter.getItemId(position));
        } else {
            selectedPosition = AdapterView.INVALID_POSITION;
            setText(null);
            if (onItemSelectedListener != null) onItemSelectedListener.onNothingSelected(this);
        }
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (isEnabled() && adapter != null && !adapter.isEmpty()) {
            // This always opens a plain chooser dialog, whereas the library can also show a
            // drop-down or bottom sheet, depending on its spinner mode.
            new AlertDialog.Builder(getContext())
                    .setAdapter(adapter, (dialog, which) -> setSelection(which))
                    .show();
        }
        return true;
    }
}
