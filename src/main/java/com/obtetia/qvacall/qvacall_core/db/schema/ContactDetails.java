/*
 * Plain mutable holder for one contact: name, surname, identification, address, province, birthday
 * and number as strings, an index, and movil and fix values. Nothing sets defaults, so a getter
 * returns null for anything not set.
 */
package com.obtetia.qvacall.qvacall_core.db.schema;

public class ContactDetails {
    /**
     * birthday is kept as a plain string; nothing here checks its format.
     */
    private String name, surname, identification, address, province, birthday, number;
    /**
     * Boxed, so it stays null until setIndex is called.
     */
    private Integer index;
    private String movil, fix;

    public void setIndex(Integer index){
        this.index = index;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSurname() {
        return surname;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number){
        this.number = number;
    }

    public String getIdentification() {
        return identification;
    }

    public void setIdentification(String identification) {
        this.identification = identification;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMovil() {
        return movil;
    }

    public void setMovil(String movil) {
        this.movil = movil;
    }

    public String getFix() {
        return fix;
    }

    public void setFix(String fix) {
        this.fix = fix;
    }
}
