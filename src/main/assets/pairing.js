// Pairing steps shared by com1/index.html (LG webOS) and com2/index.html (Samsung H/J), which set TAG
// and define their own key function; see the stand-in note at the top of each page.
var APP_ID = 'remote', dev = null, mem = {};

function store(k, v) {
  try { if (v != null) localStorage.setItem(k, v); return localStorage.getItem(k); }
  catch (e) { if (v != null) mem[k] = v; return mem[k] || null; }
}
var deviceId = store('device_id') || store('device_id', 'id' + Date.now() + Math.floor(Math.random() * 1e6));

// Called by the Kotlin side after every page load.
function initDeviceInfo() {
  try { dev = JSON.parse(Android.getCurrentDeviceInfo()); } catch (e) { dev = null; }
  if (!dev || !dev.ip) { Android.log(TAG, 'no device'); return; }
  if (!store('paired:' + dev.ip)) startPairing();
}

function startPairing() {
  Android.closeFailedDialogInterface();
  Android.openProgressDialogInterface();
  post(0, {});
}

// The bridge reads step, app_id and device_id from the url and only its host; the port is always 8080.
function post(step, data) {
  Android.sendHttpRequest(JSON.stringify(data), 'http://' + dev.ip + ':8080/ws/pairing?step=' + step +
      '&app_id=' + APP_ID + '&device_id=' + encodeURIComponent(deviceId));
}

// The code dialog's OK.
function pairTV(code) {
  Android.closeCodeDialogInterface();
  Android.openProgressDialogInterface();
  post(1, { auth_Data: { pin: String(code) } });
}

// The failed dialog's Try Again: pairing starts over.
function success() { startPairing(); }

// The TV's answer: ["step=N", "<JSON text>"].
function getHttpJsonResponse(args) {
  var step = String(args[0]).replace('step=', ''), answer = null;
  try { answer = JSON.parse(args[1]); } catch (e) {}
  if (!answer || answer.error != null) {
    Android.closeProgressDialogInterface();
    Android.closeCodeDialogInterface();
    Android.log(TAG, 'pairing step ' + step + ' failed: ' + args[1]);
    Android.openFailedDialogInterface();
  } else if (step == '0' && TAG == 'com1') {
    post(1, { auth_Data: {} }); // LG webOS: the bridge opens no code dialog, so no PIN is asked
  } else if (step == '0') {
    Android.closeProgressDialogInterface();
    Android.openCodeDialogInterface();
  } else if (step == '1') {
    post(2, { auth_Data: { request_id: '0' } });
  } else {
    Android.closeProgressDialogInterface();
    store('paired:' + dev.ip, '1');
    Android.hidePin('http://' + dev.ip + ':8080/ws/apps/CloudPINPage/run');
    Android.log(TAG, 'paired with ' + dev.ip);
  }
}
