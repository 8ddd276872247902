package com.obtetia.qvacall.qvacall_core.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.Test;

/** The self-care site's and the IMEI check's pages, read as the managers read them. */
public class SelfCarePagesTest {

    private static final String ACCOUNT = "<html><body>"
            + "<div class='mad_row_header'><div class='col1'>Número de teléfono</div><div class='col2 cvalue'>5351234567</div></div>"
            + "<div class='mad_row_header'><div class='col1'>Saldo principal</div><div class='col2 cvalue'>12.50 CUC</div></div>"
            + "<div class='mad_row_header'><div class='col1'>Fecha de expiración</div><div class='col2 cvalue'>10-05-2022</div></div>"
            + "<div class='mad_row_header'><div class='col1'>Bono</div><div class='col2 cvalue'>5.00 CUC</div><div class='col3 cvalue'>20-04-2022</div></div>"
            + "<div class='product_block'><div id='myStat_VOZ' data-text='120' data-info='MIN'></div>"
            + "<span class='expires_date'>25</span><span class='expires_hours'>días</span>"
            + "<span class='date_value'>05-05-2022</span><div class='features_block'>Minutos nacionales</div></div>"
            + "<div class='product_block'><div id='myStat_3001' data-text='1.5' data-info='GB'></div>"
            + "<span class='expires_date'>12</span><span class='date_value'>22-04-2022</span></div>"
            + "<div class='product_block'><div id='myStat_61' data-text='0' data-info='SMS'></div>"
            + "<span class='expires_date'>--</span></div>"
            + "</body></html>";

    @Test
    public void readsTheSelfCarePages() {
        MiCubacelOfertasManager.AccountData data = MiCubacelOfertasManager.extractAccountData(Jsoup.parse(ACCOUNT));
        assertEquals("5351234567", data.phoneNumber);
        assertEquals("12.50", data.credit);
        assertEquals("10-05-2022", data.expiraAccount);
        assertEquals("5 CUC", data.bono);
        assertEquals("20-04-2022", data.bonoexp);
        assertEquals("120 MIN", data.vozpack);
        assertEquals("25 días", data.vozpackExpiradays);
        assertEquals("05-05-2022", data.vozpackExpira);
        assertEquals("Minutos nacionales", data.vozpackDesc);
        assertEquals("1.5 GB", data.datapack);
        assertEquals("12 dias", data.datapackExpiradays);
        assertNull("an inactive package is left out", data.smspack);
        assertNull(data.saldoDeuda);

        Document login = Jsoup.parse("<form action='/login/Login'><div class='alert alert-danger'>Usuario o contraseña incorrectos</div>"
                + "<input name='username'><input type='password' name='password'></form>");
        assertEquals("Usuario o contraseña incorrectos", MiCubacelOfertasManager.extractLoginError(login));
        Document home = Jsoup.parse("<div class='user_name'>Bienvenido(a) Juan</div>");
        assertNull(MiCubacelOfertasManager.extractLoginError(home));
        assertEquals("Juan", MiCubacelOfertasManager.extractFirstName(home));

        List<MiCubacelOfertasManager.OfertaHolder> offers = MiCubacelOfertasManager.extractOferts(Jsoup.parse(
                "<div class='offer_block'><img src='/img/plan.png'><h3 class='offer_title'>Plan <b>4 GB</b></h3>"
                        + "<div class='offer_detail'>30 días</div></div><div class='offer_block'><h3 class='offer_title'>Bolsa</h3></div>",
                "https://mi.cubacel.net/primary/ofertas"));
        assertEquals(2, offers.size());
        assertEquals("Plan <b>4 GB</b>", offers.get(0).getTitle());
        assertEquals("30 días", offers.get(0).getDetail());
        assertEquals("https://mi.cubacel.net/img/plan.png", offers.get(0).getImgUrl());
        assertEquals("", offers.get(1).getImgUrl());

        assertEquals(CheckEmeiManager.CheckResponses.OK, CheckEmeiManager.extractResponse(Jsoup.parse("<div class='imei_result valid'>Válido</div>")));
        assertEquals(CheckEmeiManager.CheckResponses.BAD, CheckEmeiManager.extractResponse(Jsoup.parse("<div class='imei_result'>No válido</div>")));
        assertEquals(CheckEmeiManager.CheckResponses.FAIL, CheckEmeiManager.extractResponse(Jsoup.parse("<p>Error</p>")));
    }
}
