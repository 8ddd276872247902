package com.obtetia.qvacall.qvacall_core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlanAmigoManagerTest {

    @Test
    public void friendsTakeFreeSlotsOnceAndSurviveARestart() {
        Context context = RuntimeEnvironment.getApplication();
        Hawk.init(context).setEncryption(new NoEncryption()).build();
        PlanAmigoManager.init(context);

        PlanAmigoManager.Add("52000001");
        PlanAmigoManager.Add("52000002");
        PlanAmigoManager.Add("52000001");
        PlanAmigoManager.Remove("52000001");
        PlanAmigoManager.Add("52000003");
        PlanAmigoManager.Add("52000004");
        PlanAmigoManager.Add("52000005");

        PlanAmigoManager.init(context);
        assertEquals("52000003", PlanAmigoManager.getNumber1());
        assertEquals("52000002", PlanAmigoManager.getNumber2());
        assertEquals("52000004", PlanAmigoManager.getNumber3());
        assertFalse(PlanAmigoManager.contains("52000005"));

        PlanAmigoManager.Remove();
        PlanAmigoManager.init(context);
        assertNull(PlanAmigoManager.getNumber2());
        assertFalse(PlanAmigoManager.contains("52000002"));
    }
}
