/*
 * Names the emergency and customer service short numbers; getServiceName maps a dialed string to
 * its Spanish label, accepting 2266 with or without a star but 666 only with one.
 */
package cu.obtetia.qvacall.coveretecsa.etecsa.filter;

public enum ServiceNumber {
    P103,//Antidrogas
    P104,//Ambulancia
    P105,//Bomberos
    P106,//Policía
    A666,//Atención al cliente
    A2266;//Atención al cliente

    @Override
    public String toString() {
        return super.toString();
    }

    /**
     * The number must not be null, since a switch on a null String throws; any unlisted value
     * gives "Desconocido".
     */
    public static String getServiceName(String number) {
        switch (number) {
            case "103":
                return "Antidrogas";
            case "104":
                return "Ambulancia";
            case "105":
                return "Bomberos";
            case "106":
                return "Policía";
            case "*666":
            case "2266":
            case "*2266":
                return "Atención al cliente";
            default:
                return "Desconocido";
        }
    }
}
