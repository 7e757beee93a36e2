package app.uber.login;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ligeiro.app.R;
import com.ligeiro.app.UberActivity;

import java.util.regex.Pattern;

import kotlin.text.StringsKt;

import org.json.JSONObject;
import org.json.JSONTokener;

import service.CorridaServiceController;
import util.UberUtilsKt;

public final class UberResultCallback implements ValueCallback<String> {
    public final int kind;
    public final UberActivity activity;

    public UberResultCallback(UberActivity uberActivity, int kind) {
        this.kind = kind;
        this.activity = uberActivity;
    }

    @Override
    public final void onReceiveValue(String str) {
        String empty = "";
        UberActivity uberActivity = this.activity;
        switch (this.kind) {
            case 0: {
                Log.d("UberActivity", "Resultado do destaque de confirmação: " + str);
                uberActivity.viewEscurecido.setVisibility(View.GONE);
                if (!"\"sem_botao\"".equals(str)) {
                    String decode = UberUtilsKt.decode(uberActivity.getIntent().getStringExtra("pickupJson"));
                    if (decode == null) {
                        decode = "";
                    }
                    String decode2 = UberUtilsKt.decode(uberActivity.getIntent().getStringExtra("dropJson"));
                    if (decode2 == null) {
                        decode2 = "";
                    }
                    uberActivity.txtOrigemTopo.setText(UberActivity.buildStyledText("Origem:", decode));
                    uberActivity.txtDestinoTopo.setText(UberActivity.buildStyledText("Destino:", decode2));
                    uberActivity.setPopupOpcoesVisible(Boolean.FALSE);
                    uberActivity.barraBuscaTopo.setVisibility(View.VISIBLE);
                    uberActivity.btnFecharUber.setVisibility(View.GONE);
                    uberActivity.btnOlho.setVisibility(View.GONE);
                }
                return;
            }
            case 1: {
                if ("\"true\"".equals(str)) {
                    if (uberActivity.awaitingRequestConfirmation) {
                        uberActivity.handler.postDelayed(new UberDelayedTask(uberActivity, 3), 500L);
                    }
                } else if (uberActivity.awaitingRequestConfirmation) {
                    uberActivity.awaitingRequestConfirmation = false;
                    uberActivity.rideRequested = true;
                    uberActivity.onRideRequested();
                    // Keep the screen on while the ride is being tracked.
                    uberActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    String pickupExtra = uberActivity.getIntent().getStringExtra("pickupJson");
                    String pickupJson = pickupExtra == null ? "" : pickupExtra;
                    String dropExtra = uberActivity.getIntent().getStringExtra("dropJson");
                    String dropJson = dropExtra == null ? "" : dropExtra;
                    String veiculo = uberActivity.selectedVehicle;
                    String nomeExtra = uberActivity.getIntent().getStringExtra("nome");
                    String nome = nomeExtra != null ? nomeExtra : empty;
                    uberActivity.getSharedPreferences("corrida_pendente", Context.MODE_PRIVATE).edit().putString("pickupJson", pickupJson)
                            .putString("dropJson", dropJson).putString("veiculo", veiculo).putString("nome", nome)
                            .putLong("horarioChamadoMs", System.currentTimeMillis())
                            .putString("status", "procurando").apply();
                    CorridaServiceController.startCorridaService(uberActivity, "Acompanhando sua corrida...");
                    uberActivity.scheduleSearchTimeout(600000L);
                    uberActivity.tapRequestMoto(1);
                    uberActivity.startRideMonitoring();
                }
                return;
            }
            case 2: {
                try {
                    String json = StringsKt.replace(StringsKt.replace(StringsKt.trim(str, '"'), "\\\"", "\"", false), "\\\\", "\\", false);
                    JSONObject object = new JSONObject(json);
                    String corRaw = object.optString("cor");
                    String cor = StringsKt.trim(corRaw).toString();
                    if (StringsKt.isBlank(cor)) {
                        cor = null;
                    }
                    String modeloRaw = object.optString("modelo");
                    String modelo = StringsKt.trim(modeloRaw).toString();
                    if (StringsKt.isBlank(modelo)) {
                        modelo = null;
                    }
                    String minutosRaw = object.optString("minutos");
                    String minutos = StringsKt.trim(minutosRaw).toString();
                    if (StringsKt.isBlank(minutos)) {
                        minutos = null;
                    }
                    if (minutos != null) {
                        if (minutos.equals("1") && !uberActivity.arrivalCountdownShown) {
                            uberActivity.arrivalCountdownShown = true;
                            uberActivity.onDriverAlmostArrived(cor);
                        }
                        if (uberActivity.arrivalCountdownShown) {
                            uberActivity.txtNumeroChegada.setText(minutos);
                            uberActivity.txtChegouAviso.setVisibility(View.GONE);
                        }
                    }
                    String codigoRaw = object.optString("codigo");
                    String codigo = StringsKt.trim(codigoRaw).toString();
                    if (StringsKt.isBlank(codigo)) {
                        codigo = null;
                    }
                    if (codigo != null) {
                        uberActivity.rideCode = codigo;
                    }
                    if (object.optBoolean("chegou") && !uberActivity.driverArrived) {
                        uberActivity.driverArrived = true;
                        uberActivity.onDriverArrived(cor, modelo);
                    }
                } catch (Exception e) {
                    Log.w("UberActivity", "monitorarChegada(): não consegui interpretar o resultado: " + str, e);
                }
                return;
            }
            case 3: {
                Handler handler = uberActivity.handler;
                try {
                    String json = StringsKt.replace(StringsKt.replace(StringsKt.trim(str, '"'), "\\\"", "\"", false), "\\\\", "\\", false);
                    JSONObject object = new JSONObject(json);
                    String status = object.optString("status");
                    if ("aceito".equals(status)) {
                        uberActivity.onDriverAccepted(object);
                    } else if ("sem_motorista".equals(status)) {
                        uberActivity.onNoDriverFound();
                    } else {
                        handler.postDelayed(new UberDelayedTask(uberActivity, 9), 1500L);
                    }
                } catch (Exception e) {
                    Log.w("UberActivity", "monitorar(): não consegui interpretar o resultado: " + str, e);
                    handler.postDelayed(new UberDelayedTask(uberActivity, 10), 1500L);
                }
                return;
            }
            case 4: {
                String status = StringsKt.trim(StringsKt.replace(StringsKt.trim(str, '"'), "\\u000A", " ", false)).toString();
                if (status.length() > 0 && !status.equals(uberActivity.lastStatusText)) {
                    uberActivity.lastStatusText = status;
                    uberActivity.txtStatus.setText(status);
                    if (!StringsKt.endsWith(status, "chegando", true)) {
                        Pattern pattern = Pattern.compile("\\b[1-3]\\s?min");
                        if (!pattern.matcher(status).find()) {
                            return;
                        }
                    }
                    if (!uberActivity.arrivalNotificationSent) {
                        uberActivity.arrivalNotificationSent = true;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(uberActivity, "status_corrida");
                        builder.setContentTitle("Seu carro est\u00e1 chegando! \ud83d\ude97");
                        builder.setContentText(status);
                        builder.setSmallIcon(R.drawable.ic_notificacao);
                        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
                        builder.setAutoCancel(true);
                        Notification notification = builder.build();
                        try {
                            NotificationManagerCompat.from(uberActivity).notify(1, notification);
                        } catch (SecurityException e) {
                            Log.w("UberActivity", "Sem permissão de notificação: " + e.getMessage());
                        }
                    }
                }
                return;
            }
            case 5: {
                DebugLog debugLog = DebugLog.INSTANCE;
                String dom;
                if (str != null && !str.equals("null")) {
                    try {
                        Object nextValue = new JSONTokener(str).nextValue();
                        dom = nextValue instanceof String ? (String) nextValue : null;
                    } catch (Exception e) {
                        dom = null;
                    }
                } else {
                    dom = null;
                }
                debugLog.log("L03", "DOM ".concat(dom == null ? "sem resposta" : dom));
                if (!uberActivity.sessionExpiredHandled) {
                    uberActivity.sessionExpiredHandled = true;
                    uberActivity.setResult(Activity.RESULT_OK, new Intent().putExtra("sessaoExpirada", true));
                    uberActivity.finish();
                }
                return;
            }
            default: {
                if ("\"ok\"".equals(str)) {
                    uberActivity.setResult(Activity.RESULT_OK);
                    uberActivity.finish();
                }
                return;
            }
        }
    }
}
