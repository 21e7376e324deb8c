/*
 * Routes a click on a setting item to its control. Accessory type 1 silently clicks the radio view
 * and type 2 the switch view; any other type ignores the click.
 */
package ui.setting;

import android.view.View;

import com.skt.prod.cloud.activities.view.setting.SettingItemView;

public class SettingClickListener implements View.OnClickListener {
   public final SettingItemView.ViewHolder itemHolder;
   public final SettingItemView settingItemView;

    public SettingClickListener(SettingItemView.ViewHolder viewHolder, SettingItemView itemView) {
        this.itemHolder = viewHolder;
        this.settingItemView = itemView;
    }

    public void onClick(View v) {
        int accessoryType = this.settingItemView.accessoryType;
        if (accessoryType != 1) {
            if (accessoryType == 2) {
                this.itemHolder.performClickSilently(this.itemHolder.switchView);
            }
            return;
        }

        this.itemHolder.performClickSilently(this.itemHolder.radioView);
    }
}
