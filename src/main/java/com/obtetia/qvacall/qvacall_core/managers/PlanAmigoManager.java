package com.obtetia.qvacall.qvacall_core.managers;

import android.content.Context;

import com.orhanobut.hawk.Hawk;

/**
 * The three numbers of the carrier's Plan Amigos (friends plan), one per slot. The USSD replies,
 * the plan screen and the quick panel write them; the call cost estimate asks whether a number is
 * one of them. Each slot is kept in Hawk under its own key, so Hawk must be built before init or
 * the first write. Numbers come in already normalized; an empty slot is null.
 */
public class PlanAmigoManager {

    private static final String KEY = "plan_amigo_number";

    private static final String[] numbers = new String[3];

    public static void init(Context context) {
        for (int i = 0; i < numbers.length; i++)
            numbers[i] = Hawk.get(KEY + (i + 1), null);
    }

    public static String getNumber1() {
        return numbers[0];
    }

    public static String getNumber2() {
        return numbers[1];
    }

    public static String getNumber3() {
        return numbers[2];
    }

    public static void setNumber1(String number) {
        set(0, number);
    }

    public static void setNumber2(String number) {
        set(1, number);
    }

    public static void setNumber3(String number) {
        set(2, number);
    }

    public static boolean contains(String number) {
        if (number == null)
            return false;
        for (String n : numbers)
            if (number.equals(n))
                return true;
        return false;
    }

    /**
     * Puts the number in the first free slot. A number already in the plan, or a plan whose three
     * slots are taken, is left as it is.
     */
    public static void Add(String number) {
        if (contains(number))
            return;
        for (int i = 0; i < numbers.length; i++)
            if (numbers[i] == null) {
                set(i, number);
                return;
            }
    }

    /**
     * Frees the slot that holds the number.
     */
    public static void Remove(String number) {
        for (int i = 0; i < numbers.length; i++)
            if (number != null && number.equals(numbers[i]))
                set(i, null);
    }

    /**
     * Frees the three slots.
     */
    public static void Remove() {
        for (int i = 0; i < numbers.length; i++)
            set(i, null);
    }

    private static void set(int slot, String number) {
        numbers[slot] = number;
        if (number == null)
            Hawk.delete(KEY + (slot + 1));
        else
            Hawk.put(KEY + (slot + 1), number);
    }
}
