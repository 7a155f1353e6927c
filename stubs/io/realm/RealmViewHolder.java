// Stand-in for the RealmViewHolder of a Realm RecyclerView library: a plain RecyclerView.ViewHolder.
package io.realm;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class RealmViewHolder extends RecyclerView.ViewHolder {

    public RealmViewHolder(View itemView) {
        super(itemView);
    }
}
