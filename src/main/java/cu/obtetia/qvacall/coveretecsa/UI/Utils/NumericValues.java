/*
 * A plain holder of fourteen public boxed fields (five Long, six Integer, three Float) with no
 * behaviour; each field stays null until a caller assigns it.
 */
package cu.obtetia.qvacall.coveretecsa.UI.Utils;

public class NumericValues
{
    public Long longValue1;

    public Integer intValue1;

    public Integer intValue2;

    public Integer intValue3;

    public Integer intValue4;

    public Integer intValue5;

    public Long longValue2;

    public Float floatValue1;

    public Long longValue3;

    public Float floatValue2;

    public Float floatValue3;

    public Integer intValue6;

    public Long longValue4;

    public Long longValue5;



}
