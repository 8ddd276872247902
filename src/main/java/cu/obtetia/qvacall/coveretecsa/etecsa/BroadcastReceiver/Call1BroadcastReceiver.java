/*
 * Handles phone-state broadcasts for incoming calls. On a ringing state it resolves the caller
 * into a PhoneRegistry and checks the user's block rules, which are looked up in the database by
 * type id with per-rule exception numbers. A blocked call is muted, notified and ended. Otherwise,
 * depending on preferences, the caller is announced through a broadcast, an optional
 * text-to-speech service and a floating overlay window. Any other state unmutes the ring, removes
 * the overlay and stops the speech service. Static fields carry state across broadcasts: showed
 * stops a second popup for the same call, _wm/_ly hold the window on screen, and listen makes sure
 * a CallStateListener is registered before a call is handled.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.BroadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obtetia.qvacall.qvacall_core.util.PhoneNumbers;

import cu.obtetia.qvacall.R;
import cu.obtetia.qvacall.coveretecsa.Phone.Manager.Utils;
import cu.obtetia.qvacall.coveretecsa.UI.Preferences;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.ColorUtils;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.CallBmanager;
import cu.obtetia.qvacall.coveretecsa.UI.Utils.Managers.ThemeManager;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockCallModel;
import cu.obtetia.qvacall.coveretecsa.UI.quick.models.BlockExceptsModel;
import cu.obtetia.qvacall.coveretecsa.UI.view.QvaTextView;
import cu.obtetia.qvacall.coveretecsa.etecsa.Services.TtsCallerIdServices;
import cu.obtetia.qvacall.coveretecsa.etecsa.call.CallStateListener;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.ContactLookup;
import cu.obtetia.qvacall.coveretecsa.etecsa.commands.NotificationHelper;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.ContactPhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;
import cu.obtetia.qvacall.coveretecsa.etecsa.helpers.registry.ContactRegistryCache;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class Call1BroadcastReceiver extends BroadcastReceiver {

  private boolean showPhoto = true;
  private String photoSize = "Pequeña", fontSize = "Pequeña";
  /**
   * Window layout mode read in incomingRingCall; before Android O, values 1, 2 and 3 pick the
   * window type and flags in showDialogPlus.
   */
  private static int popuponmode;
  static AudioManager audioManager;
  static TelephonyManager telephonyManager;
  static Animation mAnimation;
  /**
   * True while no CallStateListener is registered by this class; onReceive and procesCall register
   * one and clear it, and every non-ringing state sets it back so the next broadcast registers
   * again.
   */
  private static boolean listen = true;
  /**
   * Set by show1 when a popup is scheduled and cleared only by removePopup; while true, further
   * RINGING broadcasts return at once.
   */
  private static boolean showed =  false ;
  private static boolean ttsVoice;
  /**
   * Volumes captured just before speech starts; they go to TtsCallerIdServices as extras.
   */
  private static int lastMusicVolume;
  private static int lastRingVolume;
  private static int lastAlarmVolume;
  private static String callerIdVolRingtone = "40%";
  private static String callerIdVolVoice = "40%";
  private static boolean hearAddress, closeOnTouch = true;
  private static boolean onlyHeadsets, hearNumber;
  private static String windowPosition = "center";
  private static boolean popUptransparent;
  private static boolean popUpTheme;
  /**
   * The window manager and layout of the popup on screen; both are set only after a successful
   * addView and set to null whenever the popup is removed.
   */
  private static WindowManager _wm;
  private static LinearLayout _ly;
  /**
   * Caller lookup mode from preferences; 3 marks every caller to be skipped, 4 and 5 mark only
   * non-special numbers, and incomingRingCall also returns early for 3.
   */
  private static int searchIncomingCalls = 1;
  /**
   * Number of times the speech service repeats the announcement, passed as the repetitions extra.
   */
  private static int callerIdRep = 1;
  private static boolean restartVolume = true;

@Override
public void onReceive(Context context, Intent intent)
{

  // Stored in static fields because the static helpers block and removePopup-related paths use
  // them without a Context.
  audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
  telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

  // Runs before any Preferences read below, including the no-argument getters such as isPopUpCall
  // and getBlockEnable.
  Preferences.Init(context);

  // A missing extra gives Integer.MIN_VALUE, so only an explicit subscription of Integer.MAX_VALUE
  // stops handling at the check further down.
  int subscription = intent.getIntExtra("subscription", Integer.MIN_VALUE);

  // The call-state listener is registered once per call; listen is set back to true when a
  // non-ringing state ends the call.
  if(listen)
  {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    CallStateListener callStateListener = new CallStateListener(context);
    tm.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    listen=false;
  }

  // No int exceeds Integer.MAX_VALUE, so this returns only when the extra equals it exactly.
  if(subscription >= Integer.MAX_VALUE) return;

  if(intent.getAction().equals("android.intent.action.PHONE_STATE"))
  {

    // Broadcasts without the incoming_number key are ignored.
    if (!intent.hasExtra("incoming_number")) return;
    Bundle bundle = intent.getExtras();
    String state = bundle.getString(TelephonyManager.EXTRA_STATE);
    String phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
    // A withheld number becomes "Privado", which checkBlockReal matches against the private-caller
    // rule (type 2) and the popup labels as free.
    if (phoneNumber == null) phoneNumber = "Privado";

    // Read before getPhoneRegistry because that method uses this mode to mark callers with id -5.
    searchIncomingCalls = Preferences.searchIncomingCalls(context);
    PhoneRegistry phoneRegistry = getPhoneRegistry(context, phoneNumber);

    // The showed flag keeps repeated RINGING broadcasts from adding a second popup. It is set in
    // show1 and cleared only by removePopup.
    if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
    {
      if (showed) return;
      // "always" sends every caller to incomingRingCall, which still blocks first; "unknow" does
      // so only when no contact matches the number; known contacts and any other mode only go
      // through the block check, so they are never shown.
      if (Preferences.isPopUpCall().equals("always")) {
        incomingRingCall(context, phoneRegistry, phoneNumber);
      } else if (Preferences.isPopUpCall().equals("unknow")) {
        PhoneRegistry pr = ContactLookup.findContactByNumber(context, phoneNumber);
        if (pr == null) {
          incomingRingCall(context, phoneRegistry, phoneNumber);
        } else if (checkBlock(context, phoneRegistry, phoneNumber)) {
          block(context, recheck(phoneRegistry, phoneNumber));
        }
      } else if (checkBlock(context, phoneRegistry, phoneNumber)) {
        block(context, recheck(phoneRegistry, phoneNumber));
      }
    }
    else
    {
      // Any non-ringing state means the call was answered or ended; if the number is one that
      // block muted, the ring stream is unmuted again here.
      try
      {
        if (checkBlock(context, phoneRegistry, phoneNumber))
          audioManager.setStreamMute(AudioManager.STREAM_RING, false);
      } catch (Exception e) {
        e.printStackTrace();
      }
      // Clears showed, so the next ringing call can show a popup.
      removePopup();
      if (ttsVoice)
        context.stopService(new Intent(context, TtsCallerIdServices.class));
      listen=true;
    }
  }
}

/**
 * Same ringing and non-ringing handling as onReceive, without the action, incoming_number and
 * subscription checks; the intent extras must carry EXTRA_STATE.
 */
public static void procesCall(Context context,Intent intent){
  audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
  telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

  if(listen)
  {
    TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    CallStateListener callStateListener = new CallStateListener(context);
    tm.listen(callStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    listen=false;
  }

  Bundle bundle = intent.getExtras();
  String state = bundle.getString(TelephonyManager.EXTRA_STATE);
  String phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER);
  if (phoneNumber == null) phoneNumber = "Privado";

  // As in onReceive, the mode has to be read before getPhoneRegistry runs.
  searchIncomingCalls = Preferences.searchIncomingCalls(context);
  PhoneRegistry phoneRegistry = getPhoneRegistry(context, phoneNumber);

  if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
  {
    if (showed) return;
    if (Preferences.isPopUpCall().equals("always")) {
      incomingRingCall(context, phoneRegistry, phoneNumber);
    } else if (Preferences.isPopUpCall().equals("unknow")) {
      PhoneRegistry pr = ContactLookup.findContactByNumber(context, phoneNumber);
      if (pr == null) {
        incomingRingCall(context, phoneRegistry, phoneNumber);
      } else if (checkBlock(context, phoneRegistry, phoneNumber)) {
        block(context, recheck(phoneRegistry, phoneNumber));
      }
    } else if (checkBlock(context, phoneRegistry, phoneNumber)) {
      block(context, recheck(phoneRegistry, phoneNumber));
    }
  }
  else
  {
    try
    {
      if (checkBlock(context, phoneRegistry, phoneNumber))
        audioManager.setStreamMute(AudioManager.STREAM_RING, false);
    } catch (Exception e) {
      e.printStackTrace();
    }
    removePopup();
    if (ttsVoice)
      context.stopService(new Intent(context, TtsCallerIdServices.class));
    listen=true;
  }
}

private void terminateCall(Context context)
{
}

/**
 * Mutes the ring stream, posts a blocked-call notification and ends the call. On API 28 and above
 * it first tries the Pie method and then also the ITelephony path. The ring stays muted until a
 * non-ringing state unmutes it.
 */
private static void block(Context context, PhoneRegistry phoneRegistry) {
  if (Utils.APPINDEBUG(context))
    Utils.shownToast(context, "Bloqueado " + phoneRegistry.getNumber());

  audioManager.setStreamMute(AudioManager.STREAM_RING, true);
  NotificationHelper.showCallBlockedNotification(context, phoneRegistry);

  if (Build.VERSION.SDK_INT >= 28)
    CallBmanager.endCallAndroidPie(context);

  CallBmanager.disconnectPhoneItelephony(context, telephonyManager);

}

/**
 * Always builds a registry with id -10 and no photo, keeping the caller's name or "Desconocido"
 * when there is none, with formatting stripped from the number. It is used for the exact-number
 * lookup and for the blocked notification; the -10 checks in the block rules look at the original
 * registry instead.
 */
private static PhoneRegistry recheck(PhoneRegistry phoneRegistry, String phoneNumber) {
  return phoneRegistry == null
          ? new ContactPhoneRegistry(-10, "Desconocido", null, PhoneNumbers.removeFormatting(phoneNumber))
          : new ContactPhoneRegistry(-10, phoneRegistry.getName(), null, PhoneNumbers.removeFormatting(phoneNumber));
}

/**
 * Linear search that returns the first rule whose type equals id, or null when the list has none.
 */
private static BlockCallModel haveId(List<BlockCallModel> l, int id) {
  for (BlockCallModel b1 : l) {
    if (b1.getType() == id) return b1;
  }
  return null;
}

  /**
   * Blocking off gives false. In blacklist mode a match in checkBlockReal blocks; otherwise the
   * result is negated, so a number that matches no rule is blocked and a matching one passes. Any
   * exception thrown while checking counts as not blocked.
   */
  private static boolean checkBlock(Context context, PhoneRegistry phoneRegistry, String phoneNumber) {
    try {
      if (Preferences.getBlockEnable())
        return Preferences.getlistanegra() ? checkBlockReal(context, phoneRegistry, phoneNumber) : !checkBlockReal(context, phoneRegistry, phoneNumber);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Variant of checkBlockReal where exception numbers are checked once, globally, before any type
   * rule instead of per rule. An excepted number is never blocked by types 1–5, but the
   * exact-number and prefix rules are still checked first.
   */
  private boolean checkBlockReal1(Context context, PhoneRegistry phoneRegistry, String phoneNumber){

    PhoneRegistry checkedRegistry = recheck(phoneRegistry, phoneNumber.replace(" ", ""));

    // A rule stored for this exact number blocks regardless of type rules below.
    BlockCallModel blockCallModel0 = BlockCallModel.getByNumber(context, checkedRegistry.getNumber());

    if (blockCallModel0 == null) {
      // Prefijos bloqueados
      BlockCallModel blockCallModel6 = BlockCallModel.getByType(context, 6);
      if (blockCallModel6 != null) {
        List<BlockExceptsModel> exceptModels1 = BlockExceptsModel.getAllUnorder(context, blockCallModel6.getId());
        for (BlockExceptsModel blockExceptsModel1 : exceptModels1) {
          if (phoneNumber.startsWith(blockExceptsModel1.getNumber())) {
            return true;
          }
        }
      }
    }

    if (blockCallModel0 != null) {
      return true;
    }

    if (phoneNumber.equals("Privado")) {
      BlockCallModel blockCallModel2 = BlockCallModel.getByType(context, 2);
      if (blockCallModel2 != null) {
        return true;
      }
    } else {

      // Looks up the raw number and its full normalized form, so an exception saved in either
      // format matches.
      BlockExceptsModel exceptModel1 = BlockExceptsModel.getByNumber(context, phoneNumber);
      BlockExceptsModel exceptModel2 = BlockExceptsModel.getByNumber(context, PhoneNumbers.toFullNumber(PhoneNumbers.removeFormatting(phoneNumber)));

      if (exceptModel1 != null || exceptModel2 != null)
        return false;

      if (PhoneNumbers.isMobile(phoneNumber)) {
        List<BlockCallModel> bcmdl1 = BlockCallModel.getByType(context, 1, 3, 4);
        if (PhoneNumbers.isSpecialNumber(phoneNumber)) {
          BlockCallModel bcm = haveId(bcmdl1, 1);
          if (bcm != null) {
            return true;
          }
          return checkMovilUnknow1(context, phoneRegistry, phoneNumber, bcmdl1);
        } else {
          return checkMovilUnknow1(context, phoneRegistry, phoneNumber, bcmdl1);
        }
      } else {

        // Id -10 is the unknown-caller placeholder, so this blocks a non-mobile number not found
        // in contacts when a type 3 rule exists.
        if (phoneRegistry.getId() == -10) {
          BlockCallModel blockCallModel3 = BlockCallModel.getByType(context, 3);
          if (blockCallModel3 != null) {
            return true;
          }
        }

        BlockCallModel blockCallModel5 = BlockCallModel.getByType(context, 5);
        if (blockCallModel5 != null) {
          return true;
        }

      }
    }

    return false;
  }

/**
 * Rules are applied in order: exact number, then prefixes (type 6), then private callers (type 2),
 * then mobile rules (types 1, 3, 4) or non-mobile rules (types 3, 5). Exceptions are looked up
 * under the id of the rule that would block.
 */
private static boolean checkBlockReal(Context context, PhoneRegistry phoneRegistry, String phoneNumber) {

  // Spaces are removed before recheck strips formatting, and the resulting number is used for the
  // exact lookup. The prefix loop below still compares against the raw number.
  PhoneRegistry checkedRegistry = recheck(phoneRegistry, phoneNumber.replace(" ", ""));

  BlockCallModel blockCallModel0 = BlockCallModel.getByNumber(context, checkedRegistry.getNumber());

  if (blockCallModel0 == null) {
    // Prefijos bloqueados
    BlockCallModel blockCallModel6 = BlockCallModel.getByType(context, 6);
    if (blockCallModel6 != null) {
      List<BlockExceptsModel> exceptModels1 = BlockExceptsModel.getAllUnorder(context, blockCallModel6.getId());
      // Each exception number stored under the type 6 rule acts as a blocked prefix; the first one
      // the number starts with blocks the call.
      for (BlockExceptsModel blockExceptsModel1 : exceptModels1) {
        if (phoneNumber.startsWith(blockExceptsModel1.getNumber())) {
          return true;
        }
      }
    }
  }

  if (blockCallModel0 != null) {
    return true;
  }

  // Numbers starting with "00" are never blocked by the type rules below, only by the exact or
  // prefix rules above.
  if (phoneNumber.startsWith("00"))
    return false;

  // A type 2 rule blocks every private caller, with no exceptions consulted.
  if (phoneNumber.equals("Privado")) {
    BlockCallModel blockCallModel2 = BlockCallModel.getByType(context, 2);
    if (blockCallModel2 != null) {
      return true;
    }
  } else {

    if (PhoneNumbers.isMobile(phoneNumber)) {
      List<BlockCallModel> bcmdl1 = BlockCallModel.getByType(context, 1, 3, 4);
      if (PhoneNumbers.isSpecialNumber(phoneNumber)) {
        // Special numbers are normalized to full form so exception lookups match what was stored
        // for them.
        String phoneNumber32 = PhoneNumbers.toFullNumber(PhoneNumbers.normalizeNumber(phoneNumber));
        // A type 1 rule blocks special mobile numbers unless excepted under that rule. An excepted
        // number still goes through the unknown and type 4 checks in checkMovilUnknow.
        BlockCallModel bcm = haveId(bcmdl1, 1);
        if (bcm != null) {
          BlockExceptsModel exceptModel1 = BlockExceptsModel.getByNumber(context, phoneNumber32, bcm.getId());
          if (exceptModel1 == null) {
            return true;
          } else {
            return checkMovilUnknow(context, phoneRegistry, phoneNumber32, bcmdl1);
          }
        }
        return checkMovilUnknow(context, phoneRegistry, phoneNumber32, bcmdl1);
      } else {
        return checkMovilUnknow(context, phoneRegistry, phoneNumber, bcmdl1);
      }
    } else {

      List<BlockCallModel> bcmdl = BlockCallModel.getByType(context, 3, 5);
      // Unknown non-mobile caller: with a type 3 rule, an exception under 3 unblocks it; without
      // one, a type 5 rule then blocks unless excepted under 5. Example: rules 3 and 5 exist and
      // the number is excepted only under 5, so the result is false.
      if (phoneRegistry.getId() == -10) {
        BlockCallModel bcm = haveId(bcmdl, 3);
        if (bcm != null) {
          BlockExceptsModel exceptModel3 = BlockExceptsModel.getByNumber(context, phoneNumber, bcm.getId());
          if (exceptModel3 == null) {
            bcm = haveId(bcmdl, 5);
            if (bcm != null) {
              BlockExceptsModel exceptModel5 = BlockExceptsModel.getByNumber(context, phoneNumber, bcm.getId());
              if (exceptModel5 == null) {
                return true;
              }
              return false;
            } else {
              return true;
            }
          }
          return false;
        } else {
          // No type 3 rule, so only type 5 can block an unknown non-mobile number; with neither
          // rule it falls through to false.
          bcm = haveId(bcmdl, 5);
          if (bcm != null) {
            BlockExceptsModel exceptModel5 = BlockExceptsModel.getByNumber(context, phoneNumber, bcm.getId());
            if (exceptModel5 == null) {
              return true;
            }
            return false;
          }
        }
      } else {

        // Known contact on a non-mobile number: only a type 5 rule applies, and an exception under
        // it unblocks.
        BlockCallModel bcm = haveId(bcmdl, 5);
        if (bcm != null) {

          BlockExceptsModel exceptModel5 = BlockExceptsModel.getByNumber(context, phoneNumber, bcm.getId());
          if (exceptModel5 == null) {
            return true;
          }
          return false;
        }
      }
    }
  }

  return false;
}

  @Nullable
  private Boolean checkMovilUnknow1(Context context, PhoneRegistry phoneRegistry, String phoneNumber, List<BlockCallModel> bcmdl1) {
    if (phoneRegistry.getId() == -10) {
      BlockCallModel bcm = haveId(bcmdl1, 3);
      if (bcm != null) {
        return true;
      } else {
        bcm = haveId(bcmdl1, 4);
        if (bcm != null) {
          return true;
        }
      }
    } else {
      BlockCallModel bcm = haveId(bcmdl1, 4);
      if (bcm != null) {
        return true;
      }
    }
    return false;
  }

  @Nullable
  private static Boolean checkMovilUnknow(Context context, PhoneRegistry phoneRegistry, String phoneNumber32, List<BlockCallModel> bcmdl1) {
    if (phoneRegistry.getId() == -10) {
      BlockCallModel bcm = haveId(bcmdl1, 3);
      if (bcm != null) {
        BlockExceptsModel exceptModel = BlockExceptsModel.getByNumber(context, phoneNumber32, bcm.getId());
        if (exceptModel == null) {
          bcm = haveId(bcmdl1, 4);
          if (bcm != null) {
            Object exceptModel0 = BlockExceptsModel.getByNumber(context, phoneNumber32, bcm.getId());
            if (exceptModel0 == null) {
              return true;
            }
            return false;
          } else {
            return true;
          }
        } else {
          return false;
        }
      } else {
        bcm = haveId(bcmdl1, 4);
        if (bcm != null) {
          BlockExceptsModel exceptModel0 = BlockExceptsModel.getByNumber(context, phoneNumber32, bcm.getId());
          if (exceptModel0 == null) {
            return true;
          }
          return false;
        }
      }
    } else {

      BlockCallModel bcm = haveId(bcmdl1, 4);
      if (bcm != null) {
        BlockExceptsModel exceptModel0 = BlockExceptsModel.getByNumber(context, phoneNumber32, bcm.getId());
        if (exceptModel0 == null) {
          return true;
        }
        return false;
      }
    }
    return false;
  }

  private static void incomingRingCall(Context context, PhoneRegistry phoneRegistry, String phoneNumber)
{
  // The mode was already read before getPhoneRegistry ran for this call. It is read again here
  // for the return check below.
  searchIncomingCalls = Preferences.searchIncomingCalls(context);

  android.util.Log.d("Llego numero", phoneNumber);

  // Blocking is checked here as well, so even the "always" and "unknown caller" popup modes end
  // blocked calls before anything is shown.
  if (checkBlock(context, phoneRegistry, phoneNumber))
  {
    block(context, recheck(phoneRegistry, phoneNumber));
    return;
  }

  // Mode 3 suppresses all display and speech once the block check has passed.
  if (searchIncomingCalls == 3)
    return;
  

  // Display and speech preferences are cached in static fields that showDialogPlus and
  // createAudioSpeach read later in this call.
  ttsVoice = Preferences.isTTS(context);
  callerIdRep = Preferences.ttsRepetitions(context);
  onlyHeadsets = Preferences.onlyHeadsets(context);
  hearAddress = Preferences.hearAddress(context);
  hearNumber = Preferences.hearNumber(context);
  windowPosition = Preferences.getPopupPosition();
  popuponmode = Preferences.getPopupMode(context);
  popUptransparent = Preferences.pop_up_transparent(context);
  popUpTheme = Preferences.pop_up_theme(context);
  windowPosition = Preferences.getPopupPosition();

  // Registries marked -5 by getPhoneRegistry get no broadcast, speech or popup.
  if (phoneRegistry!=null) if (phoneRegistry.getId() == -5) return;

  boolean phoneIsExt = PhoneNumbers.isNotMobile(phoneNumber);

  boolean phoneIsFree = PhoneNumbers.isInvalidNumber(phoneNumber);

  // App-internal broadcast announcing the caller; extrag carries isInvalidNumber and reverted
  // carries isNotMobile, both computed on the raw number.
  Intent intent = new Intent();
  intent.setAction("cu.obtetia.qvacall.IncomingCall");
  intent.putExtra("name", phoneRegistry.getName());
  intent.putExtra("number", phoneRegistry.getNumber());
  intent.putExtra("address", phoneRegistry.getAddress());
  intent.putExtra("extrag", phoneIsFree);
  intent.putExtra("reverted", phoneIsExt);
  context.sendBroadcast(intent);

  // From here phoneIsFree means free for the speech service: true when the number is invalid or
  // not flagged as non-mobile. Example: invalid false and non-mobile false gives free true.
  if (phoneIsFree || !phoneIsExt)
    phoneIsFree = true;
  else
    phoneIsFree = false;

  // With SIM setting 2, a number that is still not free becomes free when it is not mobile.
  if (!phoneIsFree)
    if (Preferences.isParticularSim(context) == 2)
      if (!PhoneNumbers.isMobile(phoneNumber))
        phoneIsFree = true;
      else
        phoneIsFree = false;

  // Any failure starting speech is swallowed so the popup is still shown.
  if (ttsVoice)
    try {
      createAudioSpeach(context, phoneRegistry, phoneIsFree, phoneIsExt);
    } catch (Exception ignored) {
    }

  // On Android M and above the window needs overlay permission and is skipped without it; older
  // versions always try to show it.
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
    if (Settings.canDrawOverlays(context)) {
      showDialogPlus(context, phoneRegistry, phoneNumber);
    }
  } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
    showDialogPlus(context, phoneRegistry, phoneNumber);
  } else {
    showDialogPlus(context, phoneRegistry, phoneNumber);
  }

}

  /**
   * Keeps the name, photo and number under id -5, or -10 for the unknown placeholder so the
   * unknown-caller block rules still match it. The address is not carried over.
   */
  private static PhoneRegistry getClonBannedPhoneRegistry(PhoneRegistry ph) {
    return new ContactPhoneRegistry(
            ph.getId() == -10 ? -10 : -5,
            ph.getName(),
            ph.getPhotouri(),
            ph.getNumber()
    );
  }

  @Nullable
  private static PhoneRegistry getPhoneRegistry(Context context, String phoneNumber) {
    PhoneRegistry phoneRegistry = ContactRegistryCache.lookup(phoneNumber);
    if (phoneRegistry == null) {
      phoneRegistry = ContactLookup.findContactByAnyFormat(context,  phoneNumber);
    }

    if (phoneRegistry == null) {
      phoneRegistry = ContactLookup.findContactByNumber(context,  phoneNumber);
    }

    boolean phoneIsUnknown = phoneRegistry == null;

    if (phoneIsUnknown) {
      phoneRegistry = PhoneRegistry.searchNumber(context, phoneNumber, false);

      if (phoneRegistry == null) {

        phoneRegistry =  new ContactPhoneRegistry(
                -10,
                "Desconocido",
                null,
                phoneNumber
        );
      }

      // Mode 3 marks every caller with -5 (the unknown placeholder keeps -10). Modes 4 and 5 do
      // this only for numbers that are not special. incomingRingCall then skips the display for
      // the -5 ones.
      if (searchIncomingCalls == 3)
        phoneRegistry = getClonBannedPhoneRegistry(phoneRegistry);

      if (searchIncomingCalls == 4 || searchIncomingCalls == 5) {
        if (!PhoneNumbers.isSpecialNumber(phoneNumber))
          phoneRegistry = getClonBannedPhoneRegistry(phoneRegistry);
      }

    } else if (searchIncomingCalls == 4 || searchIncomingCalls == 5) {
      if (!PhoneNumbers.isSpecialNumber(phoneNumber))
        phoneRegistry = getClonBannedPhoneRegistry(phoneRegistry);
    } else if (searchIncomingCalls == 3)
      phoneRegistry = getClonBannedPhoneRegistry(phoneRegistry);
    return phoneRegistry;
  }

  /**
   * Overlay window type by API level: APPLICATION_OVERLAY from O, SYSTEM_OVERLAY on M through N,
   * TYPE_TOAST below. showDialogPlus calls it only on O and above, so there it yields
   * APPLICATION_OVERLAY.
   */
  private static int getMyLayerType() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      return WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      return WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
    } else {
      return WindowManager.LayoutParams.TYPE_TOAST;
    }
  }

  /**
   * Builds the caller popup: inflates the layout, colours its background, picks window parameters
   * by API level and mode, wires the close actions, fills in the caller text and photo, and hands
   * the view to show1 for a delayed add.
   */
  public static void showDialogPlus(Context context, PhoneRegistry phoneRegistry, String phoneNumber){

    LinearLayout ly;
    WindowManager.LayoutParams parametros = null;
    final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE );
    final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    ly = (LinearLayout) inflater.inflate(R.layout.floatinglayaout, null);
    LinearLayout ly1 = (LinearLayout) ly.findViewById(R.id.root);

    // With popUpTheme the card is tinted with the theme colour, at alpha 190 when transparent.
    // Without it, a fixed ARGB colour is used, also at alpha 190 when transparent.
    if (popUpTheme){
      ly1.setBackgroundDrawable(context.getResources().getDrawable(popUptransparent ? R.drawable.bg_card_bluegray_700_transparent : R.drawable.bg_card_bluegray_700));
      if (popUptransparent)
        ly1.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(ThemeManager.getColor(), 190), PorterDuff.Mode.SRC_ATOP);
      else
        ly1.getBackground().mutate().setColorFilter(ThemeManager.getColor(), PorterDuff.Mode.SRC_ATOP);
    } else {if (popUptransparent)
    { ly1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_card_bluegray_700_transparent));
      if (popUptransparent)
        ly1.getBackground().mutate().setColorFilter(ColorUtils.withAlpha(0xFF03A9F4, 190), PorterDuff.Mode.SRC_ATOP);

    } else{
      ly1.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_card_bluegray_700));
      ly1.getBackground().mutate().setColorFilter(0xFF03A9F4, PorterDuff.Mode.SRC_ATOP);
    }

    }

    int layerType;
    int backtype;
    // These two types are used only by the pre-O modes below; from O on the window type comes from
    // getMyLayerType.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      layerType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
      backtype = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
    } else {
      layerType = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
      backtype = WindowManager.LayoutParams.TYPE_PHONE;
    }

    // Before O, mode 1 is an overlay that turns the screen on and shows over the lock screen, mode
    // 2 is a plain TYPE_PHONE window, and mode 3 uses TYPE_SYSTEM_ERROR with the mode 1 flags.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
    switch (popuponmode)
    {
      case 1:

        parametros = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                layerType,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        break;
      case 2:

        parametros = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                backtype,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT);

        break;
      case 3:

        parametros = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

        break;
    }
    else
      parametros = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                getMyLayerType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                        | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON,
                PixelFormat.TRANSLUCENT);

    // Size and position are reset after construction, so every path ends up full width with
    // wrapped height; this replaces the MATCH_PARENT height used on O and above.
    parametros.gravity = Gravity.TOP | Gravity.TOP;
    parametros.x = 0;
    parametros.y = 0;
    parametros.height = WindowManager.LayoutParams.WRAP_CONTENT;
    parametros.width = WindowManager.LayoutParams.MATCH_PARENT;

    CircleImageView img = (CircleImageView) ly.findViewById(R.id.contact_img);
    ImageView close = (ImageView) ly.findViewById(R.id.close);

    // Removing by hand clears _ly and _wm but leaves showed true, so no new popup appears for the
    // rest of this call until removePopup runs on a non-ringing state.
    close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        try {
          wm.removeView(ly);
          _ly = null;
          _wm = null;
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });

    QvaTextView info = (QvaTextView) ly1.findViewById(R.id.txt_infocontact);

    // A long press anywhere on the popup removes it the same way as the close button.
    if (closeOnTouch)
      ly.setOnLongClickListener(new View.OnLongClickListener() {
        public boolean onLongClick(final View v) {
          wm.removeView(ly);
          _ly = null;
          _wm = null;
          return true;
        }
      });

    // Optional auto-close after 15000 ms; a null _wm means the popup was already removed or never
    // added, so nothing is done.
    if (Preferences.cerrar_aviso_llamada(context)) {
      new Handler().postDelayed(new Runnable() {
        public void run() {
          if (_wm == null)
            return;
          try {
            wm.removeView(ly);
            _ly = null;
            _wm = null;
          } catch (Exception ignored) {
          }
        }
      }, 15000);
    }

    // 48 and 80 are the values of Gravity.TOP and Gravity.BOTTOM; any other position keeps the top
    // gravity set above.
    if (windowPosition.equals("top"))
      parametros.gravity = 48;
    else if (windowPosition.equals("center"))
      parametros.gravity = Gravity.CENTER;
    else if (windowPosition.equals("bottom"))
      parametros.gravity = 80;

    // Shows the contact photo when the registry has one, otherwise the launcher icon.
    if (phoneRegistry.getPhotouri()!=null) {
      img.setImageBitmap(Utils.GetBitmapfromUri(context, phoneRegistry.getPhotouri()));
    } else{
      img.setBackgroundDrawable(context.getResources().getDrawable(R.mipmap.ic_launcher));
    }

    // Builds the text as three lines: name, number with a cost tag, and address when present.
    String infotext = phoneRegistry.getName()+"\n";
    boolean isExt = PhoneNumbers.isNotMobile(phoneNumber);
    boolean isextra = PhoneNumbers.isInvalidNumber(phoneNumber);

    // Tags: an invalid number gets "(gratis Ext.)"; a mobile number not flagged as non-mobile gets
    // "(gratis)"; "Privado" gets "(gratis)"; with SIM setting 2 a non-mobile number gets
    // "(gratis)"; anything else gets "(pagas)". Free numbers also get the green marker.
    if (isextra) {
      infotext += phoneRegistry.getNumber() + " (gratis Ext.)";
      ((ImageView) ly1.findViewById(R.id.marcaLlamada)).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_icon_green));
    }
    else
    {
      if (!isExt && PhoneNumbers.isMobile(phoneNumber))
      {
        if (!isExt)
        {
          infotext += phoneRegistry.getNumber() + " (gratis)";
          ((ImageView) ly1.findViewById(R.id.marcaLlamada)).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_icon_green));
        }
        else
        {
          infotext += phoneRegistry.getNumber();
        }
      }
      else
      {
        if (phoneRegistry.getNumber().equals("Privado"))
        {
          infotext += phoneRegistry.getNumber() + " (gratis)";
          ((ImageView) ly1.findViewById(R.id.marcaLlamada)).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_icon_green));
        }
        else
        {
          if (Preferences.isParticularSim(context) == 2)
          {
            if (!PhoneNumbers.isMobile(phoneNumber))
            {
              infotext += phoneRegistry.getNumber() + " (gratis)";
              ((ImageView) ly1.findViewById(R.id.marcaLlamada)).setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_icon_green));
            }
            else
            {
              infotext += phoneRegistry.getNumber() + " (pagas)";
            }
          }
          else {
            infotext += phoneRegistry.getNumber() + " (pagas)";
          }
        }
      }
    }

    infotext +="\n";

    if (phoneRegistry.getAddress()!=null){
      infotext += phoneRegistry.getAddress();
    }

    info.setText(infotext);
    // The font size preference must be a numeric string, since Float.parseFloat throws on anything
    // else.
    info.setTextSize(Float.parseFloat(Preferences.getPopUpCallFontSize(context)));

    parametros.setTitle("Información");

    // Converts 10 dp to pixels for the padding; at a display density of 2.0 this gives 20 px.
    int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());

    ly.setPadding(pixel, pixel, pixel, pixel);

    mAnimation = AnimationUtils.loadAnimation(context.getApplicationContext(), R.anim.enter_izq);

    // Without overlay permission on M and above the user gets a toast instead, and showed is not
    // set.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (Settings.canDrawOverlays(context)) {
        show1(wm, parametros, ly);
      } else {
        Utils.shownToast(context, "No hay permisos para mostrar la ventana de identificación de llamada.");
      }
    } else {
      show1(wm, parametros, ly);
    }

  }

  /**
   * Adds the window after 1000 ms. showed is set before the delay, so a failed add still blocks
   * further popups until removePopup runs, and a removePopup during the delay skips the add.
   * _wm and _ly are set only after a successful add.
   */
  private static void show1(WindowManager wm, WindowManager.LayoutParams parametros1, LinearLayout ly) {
    showed = true;
    new android.os.Handler().postDelayed(
            new Runnable() {
              public void run() {
                try {
                  if (!showed) return;
                  wm.addView(ly, parametros1);
                  _wm = wm;
                  _ly = ly;
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
            },
            1000);
  }

  /**
   * Runs only when speech is on and the ringer is in normal mode, and, with onlyHeadsets, only
   * when a wired or A2DP headset is connected. It records the current music, ring and alarm
   * volumes and starts TtsCallerIdServices with the caller data and those volumes.
   */
  private static void createAudioSpeach(Context context,
                                        PhoneRegistry phoneRegistry,
                                        boolean PhoneIsFree,
                                        boolean PhoneIsExt)
  {

    restartVolume = false;
    AudioManager amanager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);

    if (ttsVoice && amanager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL)
    {
      if (onlyHeadsets)
        if (!amanager.isWiredHeadsetOn() && !amanager.isBluetoothA2dpOn())
          return;
      lastMusicVolume  = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
      lastRingVolume   = amanager.getStreamVolume(AudioManager.STREAM_RING);
      lastAlarmVolume  = amanager.getStreamVolume(AudioManager.STREAM_ALARM);
      if(!onlyHeadsets) {
        if (callerIdVolVoice.equals("20%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 20 / 100;
        }
        if (callerIdVolVoice.equals("40%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 40 / 100;
        }
        if (callerIdVolVoice.equals("60%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 60 / 100;
        }
        if (callerIdVolVoice.equals("80%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM) * 80 / 100;
        }
        if (callerIdVolVoice.equals("100%"))
        {
          amanager.getStreamMaxVolume(AudioManager.STREAM_ALARM);
        }
        if (callerIdVolRingtone.equals("20%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_RING) * 20 / 100;
        }
        if (callerIdVolRingtone.equals("40%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_RING) * 40 / 100;
        }
        if (callerIdVolRingtone.equals("60%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_RING) * 60 / 100;
        }
        if (callerIdVolRingtone.equals("80%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_RING) * 80 / 100;
        }
        if (callerIdVolRingtone.equals("100%"))
        {
          amanager.getStreamMaxVolume(AudioManager.STREAM_RING);
        }
        if (callerIdVolRingtone.equals("20%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 20 / 100;
        }
        if (callerIdVolRingtone.equals("40%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 40 / 100;
        }
        if (callerIdVolRingtone.equals("60%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 60 / 100;
        }
        if (callerIdVolRingtone.equals("80%"))
        {
          int volume = amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) * 80 / 100;
        }
        if (callerIdVolRingtone.equals("100%"))
        {
          amanager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }
      }
      Intent mIntent = new Intent(context, TtsCallerIdServices.class);
      // A "+53" prefix is dropped before speaking; for example "+531234" becomes "1234".
      mIntent.putExtra("number", phoneRegistry.getNumber().startsWith("+53") ? phoneRegistry.getNumber().substring(3) : phoneRegistry.getNumber());
      mIntent.putExtra("name", phoneRegistry.getName());
      mIntent.putExtra("address", phoneRegistry.getAddress());
      mIntent.putExtra("is_free", PhoneIsFree);
      mIntent.putExtra("is_reverted", PhoneIsExt);
      // Registries of type 4 are announced as contacts.
      mIntent.putExtra("is_contact", phoneRegistry.getType() == 4);
      mIntent.putExtra("volume_music", lastMusicVolume);
      mIntent.putExtra("volume_ring", lastRingVolume);
      mIntent.putExtra("volume_alarm", lastAlarmVolume);
      mIntent.putExtra("repetitions", callerIdRep);
      mIntent.putExtra("hear_address", hearAddress);
      mIntent.putExtra("hear_number", hearNumber);
      mIntent.putExtra("only_headsets", onlyHeadsets);
      // From O on the service is started as a foreground service.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        context.startForegroundService(mIntent);
      } else {
        context.startService(mIntent);
      }
      context.startService(mIntent);
    }
  }

  /**
   * Clearing showed first also makes a pending show1 runnable skip its add. The view is hidden and
   * removed only when both _wm and _ly are set, and then both references are cleared.
   */
  public static void removePopup()
  {
    showed = false;
    if (_wm != null) {
      if (_ly != null) {
        _ly.setVisibility(View.GONE);
        _wm.removeView(_ly);
        try {
          _wm.removeView(_ly);
        } catch (Exception ignored) {
        }
        _ly = null;
        _wm = null;
      }
    }
  }

}
