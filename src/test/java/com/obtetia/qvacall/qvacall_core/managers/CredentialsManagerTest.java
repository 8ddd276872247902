package com.obtetia.qvacall.qvacall_core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.obtetia.qvacall.qvacall_core.util.Credential;
import com.orhanobut.hawk.Hawk;
import com.orhanobut.hawk.NoEncryption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

// The manifest's Application (AppController) does not compile yet.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CredentialsManagerTest {

    @Test
    public void savedAccountIsEditedAndDeletedAcrossRestarts() {
        Context context = RuntimeEnvironment.getApplication();
        // Hawk's default encryption (Conceal) is not on the class path.
        Hawk.init(context).setEncryption(new NoEncryption()).build();
        CredentialsManager.init(context);

        CredentialsManager.add("ana@nauta.com.cu", "clave1");
        CredentialsManager.setPinCode("ana@nauta.com.cu", 4321);

        CredentialsManager.init(context);
        Credential saved = CredentialsManager.get().get(0);
        assertEquals("clave1", saved.getPass());
        assertTrue(CredentialsManager.checkPinCode("ana@nauta.com.cu", 4321));

        CredentialsManager.remove(saved);
        CredentialsManager.init(context);
        assertTrue(CredentialsManager.isEmpty());
    }
}
