/*
 * Customizes the welcome screen. The assign-number intent targets the AssignNumber base class
 * tagged with ASSIGN_NUMBER, and opening login sends an analytics event before returning the base
 * login intent.
 */
package com.galvidex.textfree.call.activities;

import android.content.Intent;

import com.galvidex.textfree.call.activities.base.AssignNumber;

import app.core.AnalyticsEvent;
import app.core.NavigationAction;

public class TfWelcome extends Welcome
{
    @Override
    protected Intent buildAssignNumberIntent()
    {
        Intent i = new Intent(this, AssignNumber.class);
        NavigationAction.ASSIGN_NUMBER.infest(i);
        return i;
    }

    @Override
    protected Intent buildLoginIntent()
    {
        AnalyticsEvent.create("login - log in").withKey(AnalyticsEvent.AnalyticsEventKey.FB).send();
        return super.buildLoginIntent();
    }
}
