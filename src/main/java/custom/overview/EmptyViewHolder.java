/*
 * Holds a list row that shows only its view and binds no data.
 */
package custom.overview;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EmptyViewHolder extends RecyclerView.ViewHolder {

	public EmptyViewHolder(View v) {
		super(v);
	}
}
