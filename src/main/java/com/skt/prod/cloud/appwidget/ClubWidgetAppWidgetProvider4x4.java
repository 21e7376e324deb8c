/*
 * Widget provider that reports widget type 2 to its base class and exposes the 4x4 club widget
 * layout.
 */
package com.skt.prod.cloud.appwidget;

import com.skt.prod.cloud.R;

import e.a.a.a.widget.BaseWidgetProvider;

public class ClubWidgetAppWidgetProvider4x4 extends BaseWidgetProvider {

    @Override
    public int getWidgetType() {
        return 2;
    }

    public static int getLayoutResource() {
        return R.layout.appwidget_club_widget_4x4;
    }
}
