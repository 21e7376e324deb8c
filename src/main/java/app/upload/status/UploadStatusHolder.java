/*
 * Holds an upload status row view and sets its visibility.
 */
package app.upload.status;

import android.view.View;
import android.widget.TextView;

import com.skt.prod.cloud.R;
import com.skt.prod.cloud.activities.view.imageview.ImageRotateView;

public class UploadStatusHolder {

    public View itemView;

    public UploadStatusHolder(View itemView) {
        TextView statusText = (TextView) itemView.findViewById(R.id.tv_upload_status);
        ImageRotateView leftImage = (ImageRotateView) itemView.findViewById(R.id.iv_left);
        this.itemView = itemView;
    }

    public void setVisibility(int state) {
        // state is a View visibility constant such as View.VISIBLE or View.GONE, passed through
        // unchanged.
        itemView.setVisibility(state);
    }
}
