/*
 * Builds a vertical list with one TextView per entry of SpeedOption.SPEEDS, in array order, so
 * child index 3 is 1.5. Each click hands that item's own option to whatever listener is set at
 * click time, then closes the dialog.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Lists the playback speeds; a tap reports the choice and closes the dialog.
 */
public class SpeedSelectDialog extends Dialog {
    private OnSpeedSelectedListener listener;

    public interface OnSpeedSelectedListener {
        void onSelected(SpeedOption speedOption);
    }

    public SpeedSelectDialog(Context context) {
        super(context);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (float speed : SpeedOption.SPEEDS) {
            // Final so each click handler captures its own option.
            final SpeedOption option = new SpeedOption(speed);
            TextView item = new TextView(context);
            item.setText(option.getLabel());
            item.setTextSize(16);
            // The padding is in raw pixels, not dp.
            item.setPadding(48, 24, 48, 24);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // With no listener set, a tap only closes the dialog.
                    if (listener != null) {
                        listener.onSelected(option);
                    }
                    // Dismisses after notifying, so the listener runs while the dialog is still
                    // showing.
                    dismiss();
                }
            });
            list.addView(item);
        }
        setContentView(list);
    }

    public void setOnSpeedSelectedListener(OnSpeedSelectedListener listener) {
        this.listener = listener;
    }
}
