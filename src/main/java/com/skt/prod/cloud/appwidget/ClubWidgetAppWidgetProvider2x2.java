/*
 * Widget provider that reports widget type 1 to its base class and exposes the 2x2 club widget
 * layout.
 */
package com.skt.prod.cloud.appwidget;

import com.skt.prod.cloud.R;

import e.a.a.a.widget.BaseWidgetProvider;

public class ClubWidgetAppWidgetProvider2x2 extends BaseWidgetProvider {

    @Override
    public int getWidgetType() {
        return 1;
    }

    public static int getLayoutResource() {
        return R.layout.appwidget_club_widget_2x2;
    }
}
