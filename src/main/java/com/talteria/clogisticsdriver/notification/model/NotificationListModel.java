/*
 * Plain holder for one notification's message and date strings, filled by the activity from JSON
 * and read by the adapter; both stay null until set, and nothing is validated.
 */
package com.talteria.clogisticsdriver.notification.model;

public class NotificationListModel
{
    private String notificatn_msg, notifiactn_dt;

    public String getNotificatn_msg()
    {
        return notificatn_msg;
    }

    public void setNotificatn_msg(String notificatn_msg)
    {
        this.notificatn_msg = notificatn_msg;
    }

    public String getNotifiactn_dt()
    {
        return notifiactn_dt;
    }

    public void setNotifiactn_dt(String notifiactn_dt)
    {
        this.notifiactn_dt = notifiactn_dt;
    }
}
