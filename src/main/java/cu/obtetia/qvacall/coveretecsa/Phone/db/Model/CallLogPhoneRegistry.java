/*
 * Extends PhoneRegistry with call-log details held in memory: duration, cost, date text, call
 * type, a time value and a free-call flag. Both constructors mark the registry with type 5.
 * fromPhoneRegistry copies the name, number, photo URI and address of an existing registry into a
 * new one.
 */
package cu.obtetia.qvacall.coveretecsa.Phone.db.Model;

import cu.obtetia.qvacall.coveretecsa.etecsa.db.Model.PhoneRegistry;

import java.io.Serializable;

/**
 * Data model used to represent a contact registry from the phone calllog
 */
public class CallLogPhoneRegistry extends PhoneRegistry implements Serializable {

    private String duracion;
    private String costo;
    private String fecha;
    private String calltype;
    private long time;
    private boolean gratis;

    public CallLogPhoneRegistry() {
        super();
        // registry type used for call log entries
        setType(5);
    }

    /**
     * The given address is stored as the name, not through setAddress.
     */
    public CallLogPhoneRegistry(String address) {
        super();
        setName(address);
        setType(5);
    }

    public String getDuracion() {
        return duracion;
    }

    public boolean getGratis() {
        return gratis;
    }


    public String getFecha() {
        return fecha;
    }


    public String getCosto() {
        return costo;
    }



    public String getCalltype() {
        return calltype;
    }


    public void setDuracion(String duracion) {
        this.duracion = duracion;
    }

    public void setCosto(String costo) {
        this.costo = costo;
    }

    public void setFecha(String fecha){
        this.fecha = fecha;
    }

    public void setCalltype(String calltype){
        this.calltype = calltype;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setGratis(boolean gratis) {
        this.gratis = gratis;
    }

    /**
     * Only the four identity fields are copied. The call-log fields keep their defaults: null
     * strings, time 0 and gratis false.
     */
    public static CallLogPhoneRegistry fromPhoneRegistry(PhoneRegistry r) {
        CallLogPhoneRegistry registry = new CallLogPhoneRegistry();
        registry.setName(r.getName());
        registry.setNumber(r.getNumber());
        registry.setPhotouri(r.getPhotouri());
        registry.setAddress(r.getAddress());
        return registry;
    }
}
