/*
 * Shows a fixed Spanish terms-of-use text. The text lives in the public legalText field, and each
 * constructor puts it on screen through setText after the field initializers have run.
 */
package cu.obtetia.qvacall.coveretecsa.UI.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Nothing else in the class changes how TextView draws or measures; it only replaces the text the
 * view starts with.
 */
public class LegalTextView extends TextView{
    /**
     * Java runs super(context, attrs) first, then the field initializers, then this body, so
     * legalText is already assigned when setText reads it. Any android:text from the layout XML is
     * applied inside super and then overwritten here.
     */
    public LegalTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(legalText);
    }

    /**
     * this(context, null) already runs the field initializer and calls setText, so the following
     * call sets the same string a second time.
     */
    public LegalTextView(Context context) {
        this(context,null);
        setText(legalText);
    }
    /**
     * The text holds twelve numbered clauses, each starting with "n- " and separated from the next
     * by "\n\n", so the view shows a blank line between them. The field is public and not final,
     * but assigning it after construction does not change what is shown; a caller must also pass
     * the new string to setText.
     */
    public String legalText = "1- Ni qvacall ni Brisasoft ofrece, distribuye o fomenta el uso de " +
            "ninguna base de datos institucional. Es qvacall una aplicación del tipo utilitaria" +
            " (herramienta), que ofrece múltiples funcionalidades enfocadas en las estadísticas," +
            " muestreo de información y en hacer más sencillas las principales operaciones a " +
            "realizar con nuestro operador de servicios móviles. Un añadido de nuestra aplicación " +
            "es el uso de un motor de búsqueda sobre esquemas de bases de datos secundarios, que " +
            "el usuario puede elegir usar o no. \n\n2- Ni qvacall ni Brisasoft se hace responsable " +
            "del uso indebido que se le dé a la aplicación. No es en ningún caso aprobada la " +
            "distribución de conjunto o en unión de un paquete de información que vaya en contra " +
            "de los principios morales y éticos que defendemos en Cuba. Todo aquel que distribuya" +
            " la aplicación incumpliendo lo anteriormente descrito o sin conocimiento de los " +
            "desarrolladores lo hace bajo su propia responsabilidad.\n\n3- La aplicación qvacall " +
            "se distribuye de forma gratuita por los canales que pueden verse en la información " +
            "de la aplicación. En caso de adquirir nuestra aplicación en un punto autorizado de " +
            "venta de información del país, el usuario está en todo el derecho de exigir que a su" +
            " aplicación le sea instalada la correspondiente licencia que permite el uso de " +
            "todas las funcionalidades implementadas en la misma. Todos los distribuidores que " +
            "están autorizados por Brisasoft tendrán a su disposición los elementos necesarios " +
            "para poder instalar la licencia. Aquellos usuarios que adquieran gratuitamente la " +
            "aplicación por los medios online de esta, pueden apoyar al proyecto qvacall realizando " +
            "una donación por los medios que se ofrecen dentro de la aplicación. Todos los usuarios" +
            " cuya donación supere los 60 centavos y soliciten la licencia, la recibirán " +
            "directamente de Brisasoft.\n\n4- Al adquirir la licencia completa a partir de la" +
            " versión 1.1.10beta usted podrá obtener beneficios como son: ilimitado número de " +
            "contactos favoritos, posibilidad de crear accesos directos en la pantalla de inicio," +
            " eliminar las restricciones de tiempo entre búsquedas, ventana flotante, barra de " +
            "acceso rápido en las notificaciones, hacer uso de funciones experimentales como poder " +
            "capturar los valores de las consultas de saldo y otras funcionalidades que pueden ser" +
            " agregadas en otras versiones y que estarán marcadas en la lista de cambios de la aplicación.\n\n" +
            "5- Tras hacer la donación y realizar la solicitud de la licencia (ver preguntas frecuentes), Brisasoft tendrá " +
            "un máximo de 48 horas para generar la licencia dentro del horario laboral. El envío de la licencia se " +
            "realiza por distintas vías, las cuales pueden introducir alguna demora fuera del control de Brisasoft, " +
            "por lo que no nos hacemos responsables por estas demoras. Tras realizar los pasos para adquirir la licencia " +
            "es posible que los dos elementos, dígase SMS de confirmación de transferencia y SMS con la solicitud de " +
            "licencia del usuario, no lleguen a nuestras manos por causas ajenas a nosotros. De suceder lo anteriormente" +
            " descrito no dude en contactarnos para verificar la información, siempre buscaremos la mejor solución. Recuerde" +
            " siempre ver todas las opciones y características de la aplicación antes de solicitar la licencia o realizar la " +
            "donación ya que la aplicación es libre de uso en más de un 98% de sus funcionalidades. Usted podrá determinar si " +
            "desea ayudarnos o no a continuar mejorando y agregando nuevas funciones, pero nunca será obligatorio el pago de la licencia para " +
            "el uso de la aplicación.\n\n6- Si usted ha realizado una donación sin solicitar la licencia y luego desea solicitarla," +
            " puede hacerlo sin problemas especificando en su solicitud que ya realizó la donación.\n\n7- La licencia será válida " +
            "por un año a partir del momento en que esta es generada, no cuando es recibida por el cliente, aun si es enviada " +
            "nuevamente la petición del usuario. Solo se reiniciará el tiempo en caso de una renovación de licencia, o en caso de" +
            " que por problemas de Brisasoft se deba regenerar alguna licencia.\n\n8- El equipo de Brisasoft no se hace responsable " +
            "de pérdidas o cambios de móviles, en esta versión la licencia que se brinda a los usuarios está atada a la información" +
            " del móvil por lo que cualquier cambio o alteración en este (dígase flasheo o reinicio de fábrica) dejará inválida la" +
            " misma en algunos casos. Por el momento y mientras se encuentra una vía factible de creación de licencia que no tenga esta" +
            " limitante, la licencia debe volver a solicitarse luego de realizar un reinicio de fábrica de los dispositivos (algunos dispositivos," +
            " otros no). Debe tener esto en cuenta antes de donar con el objetivo de adquirir la licencia. " +
            "Nuestra aplicación es en gran porciento libre de uso y no es necesario ni obligatorio obtener la licencia para usarla, solo " +
            "algunas funcionalidades están restringidas. Puede ser adquirida gratuitamente en nuestra página (http://brisasoft.example) " +
            "o a través de cualquiera de nuestros distribuidores autorizados. Los distribuidores autorizados por Brisasoft tienen potestad para" +
            " instalar la licencia de la aplicación directamente.\n\n" +
            "9- No nos hacemos responsables de las donaciones que se realicen desde copias modificadas por terceros de esta aplicación, los códigos" +
            " enviados para registrar la licencia no funcionarán en copias. En caso de detectarse que usa una copia falsa de la aplicación, " +
            "Brisasoft se reserva el derecho de no entregar el código de licencia hasta tanto realice la petición desde una versión oficial. Nuestra " +
            "aplicación es diferente al resto de las aplicaciones de este tipo, el nombre determinado para esta es qvacall y el ícono simula una Q " +
            "mayúscula y dentro un teléfono celular, por otro lado qvacall fue desarrollado por Brisasoft y estos se reservan el derecho de los canales " +
            "de distribución, por lo que si usted como usuario desde una aplicación editada con íconos y nombres cambiados realiza una petición de licencia" +
            " puede perder el derecho a recibirla. Por este medio se notifica a los usuarios que si tiene instalada alguna de estas aplicaciones no " +
            "oficiales ( Ejemplo 1: nombre: QVAcall versión: copia.example ícono: modificado distribuidor: Pedro Gómez; Ejemplo 2: nombre: " +
            "etecsa 2016 ícono: modificado distribuidor: Luis Pérez<luis.perez@mail.example>) no realice la donación evitando así malos entendidos, " +
            "las versiones anteriormente descritas NO fueron puestas en circulación por Brisasoft ni sus colaboradores, y no nos hacemos responsables de ninguna de estas.\n\n" +
            "10- La aplicación qvacall puede ser usada sin el uso de una licencia, solo unas pocas funcionalidades son " +
            "bloqueadas total o parcialmente; Brisasoft no obliga de ninguna manera a sus usuarios a realizar donaciones.\n\n" +
            "11- qvacall es un producto de Brisasoft, cualquier distribución de la aplicación " +
            "por parte de terceros debe realizarse notificando a los desarrolladores.\n\n12- De ninguna " +
            "forma Brisasoft se hace responsable del uso que se le dé a la aplicación fuera de la idea original con la que fue concebida, como " +
            "aplicación utilitaria enfocada en facilitar el trabajo con los dispositivos móviles basados en Android.";
}
