/*
 * Tests the ride screen as it follows a ride. Status polls are answered through Support.answer,
 * and the main looper is advanced with Support.later to fire timers. Coverage includes driver
 * acceptance and arrival, the no-driver result, the arrival notification, the search and
 * auto-cancel timeouts, the multi-step cancel script, the foreground service text, and the
 * reopening of a pending ride stored in "corrida_pendente".
 */
package com.ligeiro.app;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.uber.login.UberResultCallback;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RideFollowTest {
    /**
     * Back-dates the request time; for example, 9 minutes gives now − 540,000 ms.
     */
    static UberActivity resumed(long minutesAgo) {
        return Support.uber(Support.ride().putExtra("horarioChamado", System.currentTimeMillis() - minutesAgo * 60000L));
    }

    @Test
    public void followsTheDriverToArrival() throws Exception {
        UberActivity activity = resumed(1);
        // Each 1.5 s poll is answered in turn: "procurando" first, then "aceito" with the car.
        // Acceptance stores the status and shows "Onix Prata".
        Support.later(1500);
        Support.answer(activity.webView, "{\"status\":\"procurando\"}");
        Support.later(1500);
        Support.answer(activity.webView, new JSONObject().put("status", "aceito").put("modelo", "Onix").put("cor", "Prata").toString());
        assertEquals("aceito", activity.getSharedPreferences("corrida_pendente", 0).getString("status", null));
        assertEquals("Onix Prata", ((android.widget.TextView) activity.txtPlacaChegada).getText().toString());

        // An ETA shows the arrival block, and the next 3 s poll updates the minutes and carries
        // the code. Arrival then shows the car and "Código: 4321".
        Support.answer(activity.webView, new JSONObject().put("minutos", "1").put("cor", "Prata").toString());
        assertEquals(View.VISIBLE, activity.blocoChegada.getVisibility());
        Support.later(3000);
        Support.answer(activity.webView, new JSONObject().put("minutos", "2").put("codigo", "4321").toString());
        assertEquals("2", activity.txtNumeroChegada.getText().toString());
        Support.later(3000);
        Support.answer(activity.webView, new JSONObject().put("chegou", true).put("modelo", "Onix").put("cor", "Prata").toString());
        assertEquals("Seu carro chegou: Onix Prata", activity.txtChegouAviso.getText().toString());
        assertEquals("Código: 4321", ((android.widget.TextView) activity.painelUCodigo).getText().toString());
        // After arrival, advancing 60 s shows the thank-you with the passenger's name and removes
        // the pending status. 8 s later the screen is finishing.
        Support.later(60000);
        assertEquals("Ótima viagem, Ana! Equipe Ligeiro agradece!!!", ((android.widget.TextView) activity.findViewById(R.id.telaObrigado)).getText().toString());
        assertFalse(activity.getSharedPreferences("corrida_pendente", 0).contains("status"));
        Support.later(8000);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void noDriverEndsWithTheName() {
        UberActivity activity = resumed(1);
        Support.later(1500);
        // "sem_motorista" ends the screen with RESULT_OK, the name and the no-driver flag.
        Support.answer(activity.webView, "{\"status\":\"sem_motorista\"}");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("Ana", shadowOf(activity).getResultIntent().getStringExtra("nome"));
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("motoristaNaoEncontrado", false));
    }

    @Test
    public void arrivingStatusNotifiesOnce() {
        UberActivity activity = resumed(1);
        // Three status texts arrive as JSON strings; the screen shows the last one, and only one
        // notification exists on "status_corrida".
        new UberResultCallback(activity, 4).onReceiveValue("\"Procurando\"");
        new UberResultCallback(activity, 4).onReceiveValue("\"Chegando em 2 min\"");
        new UberResultCallback(activity, 4).onReceiveValue("\"Carro chegando\"");
        assertEquals("Carro chegando", activity.txtStatus.getText().toString());
        NotificationManager manager = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("status_corrida", notification.getChannelId());
        assertEquals(2131165333, notification.getSmallIcon().getResId());
    }

    @Test
    public void timeoutsShowCancelOrCancelByThemselves() {
        // This ride carries no request time. The one-second search timeout reveals the cancel
        // button.
        UberActivity activity = Support.uber(Support.ride());
        activity.scheduleSearchTimeout(1000L);
        Support.later(1000);
        assertEquals(View.VISIBLE, activity.btnCancelarViagem1.getVisibility());

        // Requested 9 minutes ago, the ride is not cancelled after 59 s but is cancelled at 60 s,
        // ten minutes after the request.
        activity = resumed(9);
        Support.later(59000);
        assertFalse(activity.cancelado);
        Support.later(1000);
        assertTrue(activity.cancelado);
        assertEquals(View.VISIBLE, activity.telaCancelandoCorrida.getVisibility());

        // Requested 12 minutes ago, it is already past ten minutes, so the cancel runs on the
        // first idle.
        activity = resumed(12);
        Support.later(0);
        assertTrue(activity.cancelado);
    }

    @Test
    public void cancelClicksTheSiteThenConfirms() {
        UberActivity activity = resumed(1);
        Application app = RuntimeEnvironment.getApplication();
        // Cancelling clears the pending status, stops the foreground service, shows the cancelling
        // screen, and sends a script looking for "cancelar viagem".
        activity.btnCancelarViagem1.performClick();
        assertFalse(activity.getSharedPreferences("corrida_pendente", 0).contains("status"));
        assertEquals(CorridaForegroundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.telaCancelandoCorrida.getVisibility());
        assertTrue(Support.js(activity.webView).contains("'cancelar viagem'"));
        // An empty answer means the button was not found, so the script retries after 1 s. Once
        // found, the reason step follows at 900 ms and the confirmation at 500 ms.
        Support.answer(activity.webView, "");
        Support.later(1000);
        Support.answer(activity.webView, "Cancelar viagem");
        Support.later(900);
        assertTrue(Support.js(activity.webView).contains("motivo_selecionado"));
        Support.answer(activity.webView, "motivo_selecionado");
        Support.later(500);
        // After "Sim, cancelar" nothing is retried. After 20 s the screen finishes with the
        // no-driver flag.
        Support.answerAndExpectNoRetry(activity.webView, "Sim, cancelar", 500);
        Support.later(20000);
        assertTrue(activity.isFinishing());
        assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("motoristaNaoEncontrado", false));
    }

    @Test
    public void cancelStopsRetryingAfterFifteenSeconds() {
        UberActivity activity = resumed(1);
        activity.clickCancelButton(1);
        // With the cancel deadline already past, an empty answer triggers no further attempt.
        activity.cancelDeadlineMs = System.currentTimeMillis() - 1;
        Support.answerAndExpectNoRetry(activity.webView, "", 1000);
    }

    @Test
    public void serviceShowsItsText() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), CorridaForegroundService.class).putExtra("texto", "Acompanhando sua corrida...");
        // Creates the service and runs one start command with the text extra, which becomes the
        // foreground notification's text.
        CorridaForegroundService service = Robolectric.buildService(CorridaForegroundService.class, start).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("Acompanhando sua corrida...", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void pendingRideReopensOnlyWithinTenMinutes() {
        Application app = RuntimeEnvironment.getApplication();
        // A pending ride requested 4 minutes ago is reopened on start with its stored time and
        // name. At 11 minutes it is not reopened, and its time key is removed.
        long requested = System.currentTimeMillis() - 4 * 60000L;
        app.getSharedPreferences("corrida_pendente", 0).edit().putString("pickupJson", "{}").putString("dropJson", "{}")
                .putString("nome", "Ana").putString("veiculo", "UberX").putLong("horarioChamadoMs", requested).apply();
        MainActivity activity = Support.main();
        Intent ride = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(requested, ride.getLongExtra("horarioChamado", 0L));
        assertEquals("Ana", ride.getStringExtra("nome"));

        app.getSharedPreferences("corrida_pendente", 0).edit().putLong("horarioChamadoMs", System.currentTimeMillis() - 11 * 60000L).apply();
        activity = Support.main();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertFalse(app.getSharedPreferences("corrida_pendente", 0).contains("horarioChamadoMs"));
    }
}
