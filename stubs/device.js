// Device stand-in: one of the app's modules, on this machine. It listens on TCP <address>:50505,
// answers the plain requests (ping, requestmacid, requestserialnumber, mcad, requestbtstatus,
// scan) and the AES-wrapped verbs that tcp/MakeTcpMessage and utility/AESEncryption build,
// keeps its channels' state, and reports that state on its IoT shadow ($aws/things/<serial>) as
// the app's AWSSubscriptionAndFeedback reads it (PING "Ok" with F1.., L1.., G1.. as numbers).
// The AES key is derived the way the app derives it: SHA-256 of the hex of intVal(serial),
// characters 4..20; intVal comes from the same setting (IOT_NATIVE) as stubs/native-lib.
// Start options (--name=value): --serial (required), --mac, --type (the "mcad" module string,
// e.g. LI04DL00FA00PM00WR00WL00ML00CM00SS00RG00LK00RL00), --state (one character per fan,
// light and power module, in that order; default all "0"), --address (default IOT_HOTSPOT or
// 127.0.0.1), --port (default IOT_MODULE_PORT or 50505), --wifi (names its scan reports),
// --watts (the load on each power channel, default 1000), --iot=0 to stay off the IoT broker.
// Records every request in run/records/device-<serial>.jsonl.
const fs = require('fs');
const net = require('net');
const path = require('path');
const http = require('http');
const crypto = require('crypto');
const { RUN, record } = require('./common');

const opt = Object.fromEntries(process.argv.slice(2).map((a) => /^--([^=]+)=?(.*)$/.exec(a)).filter(Boolean).map((m) => [m[1], m[2]]));
const env = (name, fallback) => process.env['IOT_' + name.toUpperCase().replace(/\./g, '_')] || fallback;
const SERIAL = opt.serial;
if (!SERIAL) { console.error('usage: node device.js --serial=SN [--mac=..] [--type=LI04DL00..] [--state=0000]'); process.exit(2); }
const MAC = opt.mac || 'AA:BB:CC:' + crypto.createHash('md5').update(SERIAL).digest('hex').slice(0, 6).match(/../g).join(':').toUpperCase();
const TYPE = opt.type || 'LI04DL00FA00PM00WR00WL00ML00CM00SS00RG00LK00RL00';
const ADDRESS = opt.address || env('hotspot', '127.0.0.1');
const PORT = Number(opt.port || env('module.port', 50505));
const NATIVE = env('native');
if (!NATIVE) { console.error('set IOT_NATIVE (the same value the app\'s native-lib stand-in reads)'); process.exit(2); }

const count = (tag) => Number((new RegExp(tag + '(\\d{2})').exec(TYPE) || [0, 0])[1]);
const FANS = count('FA');
const LIGHTS = count('LI');
const POWER = count('PM');
const LOCK = count('LK');
const WATTS = Number(opt.watts || 1000);
const state = [];
const spans = []; // each power channel's on-time: [channel, from, to], to null while it is on
const isOn = (c) => c !== undefined && c !== '0';
function set(i, c) {
  if (i >= FANS + LIGHTS && isOn(c) !== isOn(state[i])) {
    if (isOn(c)) spans.push([i, Date.now(), null]);
    else spans.find((s) => s[0] === i && s[2] === null)[2] = Date.now();
  }
  state[i] = c;
}
(opt.state || '').padEnd(FANS + LIGHTS + POWER, '0').split('').slice(0, FANS + LIGHTS + POWER).forEach((c, i) => set(i, c));
// The usage request (views/homecontrol/PowerStatisticsViewModel1): kWh of each of the last 15
// weeks, newest first, from the recorded on-time, and the on-time as seconds,minutes,hours,days.
function usage() {
  const now = Date.now();
  const week = 7 * 864e5;
  const units = Array.from({ length: 15 }, (_, w) => spans.reduce((sum, [, from, to]) =>
    sum + Math.max(0, Math.min(to || now, now - w * week) - Math.max(from, now - (w + 1) * week)), 0) * WATTS / 3.6e9);
  const on = Math.floor(spans.reduce((sum, [, from, to]) => sum + (to || now) - from, 0) / 1000);
  return { Units: units.map((u) => u.toFixed(4)).join(','), Present: [on % 60, Math.floor(on / 60) % 60, Math.floor(on / 3600) % 24, Math.floor(on / 86400)].join(',') };
}
// A lock (views/lock, utility/SendMessagesForLock*) takes "<handset><op,0,kind,NAME>[data]" on
// its shadow's UAT: op 1 adds, 3 edits (kind 2 the passcode, 5 its time slot, 7 enabling), 2
// deletes, 4 reads the passcode; kind 2 passcodes, 3/4 fingerprints, 6 app users. It answers
// U<user id>, the passcode, or the app's codes 014 (name held by another kind), 017 (no such
// user), 018 (passcode already assigned).
const lock = { users: {}, next: 1, last: null };
function uat(request) {
  const m = /<(\d),0,(\d),([^>]*)>\[(.*)\]$/.exec(request);
  if (!m) return 'ok';
  const [, op, kind, name, data] = m;
  const user = lock.users[name];
  const pinTaken = kind === '2' && Object.entries(lock.users).some(([n, u]) => n !== name && u.pin === data);
  if (op === '1') {
    if (user) return user.kinds.includes(kind) ? '018' : '014';
    if (pinTaken) return '018';
    lock.users[name] = { id: lock.next++, kinds: [kind], pin: kind === '2' ? data : null };
    return 'U' + lock.users[name].id;
  }
  if (!user) return '017';
  if (op === '4') return user.pin || '017';
  if (op === '2') {
    user.kinds = user.kinds.filter((k) => k !== kind);
    if (kind === '2') user.pin = null;
    if (!user.kinds.length) delete lock.users[name];
  } else if (kind === '2') {
    if (pinTaken) return '018';
    user.pin = data;
  } else user[kind] = data; // a time slot (5), enabling (7), a fingerprint
  return 'U' + user.id;
}
const other = {}; // curtains, colour, schedules, settings the app sent
const log = (entry) => record('device-' + SERIAL, entry);

// ---- the app's key and wrapping (utility/AESEncryption) ----
function intVal(serial) {
  let h = 0x811c9dc5;
  for (const b of Buffer.from(NATIVE + serial, 'utf8')) h = Math.imul(h ^ b, 16777619);
  return h >>> 0;
}
const KEY = Buffer.from(crypto.createHash('sha256').update(intVal(SERIAL).toString(16)).digest('hex').slice(4, 20));

// The app sends base64(AES(base64(verb))) with its trailing newline cut (or kept), then a payload.
function unwrap(message) {
  const head = message.slice(0, 24);
  if (!/^[A-Za-z0-9+/]{22}==$/.test(head)) return null;
  try {
    const d = crypto.createDecipheriv('aes-128-ecb', KEY, null);
    const plain = Buffer.concat([d.update(Buffer.from(head, 'base64')), d.final()]).toString();
    const verb = Buffer.from(plain.trim(), 'base64').toString();
    if (!/^[a-z^]{4}$/.test(verb)) return null;
    return { verb, payload: message.slice(24).replace(/^\r?\n/, '') };
  } catch (e) {
    return null;
  }
}

// ---- state as the app reads it ----
const slot = (c) => (/[0-9]/.test(c) ? Number(c) : c.charCodeAt(0) - 98 + 9); // 'b'..'h' are dimmer steps 9..15
function reported() {
  const r = { PING: 'Ok' };
  for (let i = 0; i < FANS; i++) r['F' + (i + 1)] = slot(state[i]);
  for (let i = 0; i < LIGHTS; i++) r['L' + (i + 1)] = slot(state[FANS + i]);
  for (let i = 0; i < POWER; i++) r['G' + (i + 1)] = slot(state[FANS + LIGHTS + i]);
  return r;
}
function applySlots(chars) {
  chars.split('').slice(0, state.length).forEach((c, i) => { if (c !== 'a') set(i, c); });
}

function wifiList() {
  const names = (opt.wifi || 'LocalWifi').split(',');
  const macs = names.map((n, i) => ['02', '00', '00', '00', '00', (i + 1).toString(16).padStart(2, '0')].join(':').toUpperCase());
  return String(names.length).padStart(2, '0') + macs.join('') + names.map(() => '03').join('') + names.map((n, i) => '-' + (50 + i * 5)).join('')
    + names.map((n) => String(n.length).padStart(2, '0') + n).join('');
}

// ---- a ZDP module (a serial with "zdp"; views/settings/module_settings and zdp_settings) ----
// Its table has one entry per channel, named as the app names them (F<n> fans, L<n> lights, G<n>
// power, C<n> curtains from 0, S<n> scene switches) and listed in that order in ZBSEQ. Each entry
// keeps ZBDEV (number, kind, the off colour at 9-11 and on colour at 12-14, a fan's speed colours
// at 17-28, a curtain's duration last, a scene switch's short- and long-press blocks of 12 last)
// and ZBPARAM (a light's dimmable flag first and triac level seventh, a curtain's duration
// first); ZBSTATE is worked out from the channel (on, level, load: 22 for a triac dimmer, the
// first DL lights). CYPARAM (sensitivity first, backlight off last) and AUPARAM (intensity,
// adaptive, night mode) are kept as sent. CONF or PING "pingstat", and every ZBDEV/ZBPARAM
// written, is answered with ZBSEQ and all entries; SAVR (a relative schedule, a taught scene) is
// answered "ok" (the request stays in the device's record). CONF, PING and SAVR leave desired
// with the answer, so the same request sent again is a new delta and a later delta does not
// answer them twice.
const ZDP = SERIAL.includes('zdp');
const MRM = SERIAL.includes('mrm'); // a zdp power module with an energy log
const zdp = { seq: [], DEV: [], PARAM: [], CYPARAM: '60,40,12,12,50,10,5,0', AUPARAM: '50,0,1', answered: [] };
if (ZDP || MRM) { // an mrm power module lists its channels the same way
  const colours = [3, 3, 0, 100, 50, 0]; // off, on: the Warm theme the app takes a new module to have
  const add = (name, kind, tail, param) => {
    zdp.DEV.push([zdp.seq.length + 1, kind, 0, 0, 0, 0, 0, 0, 0, ...colours, ...tail].join(','));
    zdp.PARAM.push(param.join(','));
    zdp.seq.push(name);
  };
  for (let i = 1; i <= FANS; i++) add('F' + i, 2, [4, 0, 0, 55, 55, 0, 100, 20, 45, 90, 0, 70, 70, 0], [0, 1, 4, 0, 0, 0, 0]);
  for (let i = 1; i <= LIGHTS; i++) add('L' + i, 1, [], [0, 10, 100, 2, 0, 0, 40]);
  for (let i = 1; i <= POWER; i++) add('G' + i, 3, [], [0, 0, 0, 0, 0, 0, 0]);
  for (let i = 0; i < count('CM'); i++) add('C' + i, 4, [20], [20, 0, 0, 0, 0, 0, 0]);
  for (let i = 1; i <= count('SS'); i++) add('S' + i, 5, Array(24).fill(88), [0, 0, 0, 0, 0, 0, 0]);
}
function zbstate(name) {
  const n = Number(name.slice(1));
  const c = { F: n - 1, L: FANS + n - 1, G: FANS + LIGHTS + n - 1 }[name[0]];
  const s = c === undefined ? '0' : state[c];
  return [isOn(s) ? 1 : 0, slot(s), name[0] === 'L' && n <= count('DL') ? 22 : 11].join(',');
}
function zdpTable() {
  const t = { ZBSEQ: zdp.seq.join(','), CYPARAM: zdp.CYPARAM, AUPARAM: zdp.AUPARAM };
  zdp.seq.forEach((name, i) => Object.assign(t, { ['ZBDEV' + i]: zdp.DEV[i], ['ZBPARAM' + i]: zdp.PARAM[i], ['ZBSTATE' + i]: zbstate(name) }));
  return t;
}
// Takes the zdp keys out of a delta (the rest goes on as for any module); returns what they report.
function zdpDelta(delta) {
  const out = {};
  let table = false;
  for (const [k, v] of Object.entries(delta)) {
    const m = /^ZB(DEV|PARAM)(\d+)$/.exec(k);
    if (m && Number(m[2]) < zdp.seq.length) {
      zdp[m[1]][Number(m[2])] = String(v);
      table = true;
    } else if (k === 'CYPARAM' || k === 'AUPARAM') out[k] = zdp[k] = String(v);
    else if (k === 'CONF' || k === 'PING') table = table || k === 'CONF' || v === 'pingstat';
    else if (k === 'SAVR') out.SAVR = 'ok';
    else continue;
    if (k === 'CONF' || k === 'PING' || k === 'SAVR') zdp.answered.push(k);
    delete delta[k];
  }
  return table ? { ...out, ...zdpTable() } : out;
}
// The requests answered, cleared from desired in the same update as the answer.
function zdpAnswered() {
  if (!zdp.answered.length) return {};
  const desired = Object.fromEntries(zdp.answered.map((k) => [k, null]));
  zdp.answered = [];
  return { desired };
}

let mqttClient = null;
function report(extra) {
  if (mqttClient && mqttClient.connected) {
    mqttClient.publish('$aws/things/' + SERIAL + '/shadow/update', JSON.stringify({ state: { reported: { ...reported(), ...extra }, ...zdpAnswered() } }));
  }
}

// conn: per-connection state, for the schedule dialogue (utility/ScheduleExecution): "sche" with
// the schedule count and the time, then the days and times ("...@"), then one appliance code per
// schedule, each asked for with "waitingforscheduleno=<n>", until "quit".
function answer(message, conn) {
  if (conn.rawFor && !unwrap(message)) { // the IR code after a rawc/filc/cmps header (tcp/TcpHelperForAppliance)
    (other[conn.rawFor] ||= []).push({ header: conn.rawHeader, data: message });
    conn.rawFor = null;
    return 'ok';
  }
  if (conn.schedules) {
    const s = conn.schedules;
    if (s.times === undefined) s.times = message;
    else s.codes.push(message);
    if (s.codes.length >= s.count) {
      (other.schedules ||= []).push({ time: s.time, times: s.times, codes: s.codes });
      conn.schedules = null;
      return 'quit';
    }
    return 'waitingforscheduleno=' + (s.codes.length + 1);
  }
  const plain = { ping: MAC, requestmacid: MAC, requestserialnumber: SERIAL, mcad: TYPE, requestbtstatus: LOCK > 0 ? '210' : '0', scan: wifiList() };
  if (plain[message.trim()] !== undefined) return plain[message.trim()];
  const m = unwrap(message);
  if (!m) return null;
  const p = m.payload.replace(/^#%/, '');
  switch (m.verb) {
    case 'ping': return MAC;
    case 'stat':
      if (p.startsWith('07#%')) { // curtain: id, value, duration
        other['C' + p.slice(4, 5)] = { value: p.slice(5, 6), duration: p.slice(6) };
        report({ ['C' + (Number(p.slice(4, 5)) - 1)]: Number(p.slice(5, 6)) });
        return SERIAL + '.ok';
      }
      applySlots(p);
      report();
      return SERIAL + '.ch' + state.join('');
    case '^^ce': return '@' + usage().Units;
    case 'colr': other.colr = p; report({ MDL: p.replace(/^C|\.$/g, '') }); return 'ok'; // "C<r>,<g>,<b>.": the colour kept as r,g,b
    case 'awss': return mqttClient && mqttClient.connected ? 'connected' : 'disconnected';
    case 'admn': return p.startsWith('OTP') ? '009' : 'UAT-OK';
    case 'setm': other.setm = p; return 'setm-ok';
    case 'swit': other.wifi = p; return ZDP || MRM ? 'okswitchingwifi' : 'ok'; // zdp modules take it over Bluetooth
    case 'sche':
      conn.schedules = { count: Number(p.slice(0, 2)), time: p.slice(2), codes: [] };
      return conn.schedules.count > 0 ? 'waitingforscheduletime' : 'quit';
    case 'rawc': case 'filc': case 'cmps':
      // a header ("<channel>#%X<length>", "#%O0<length><frequency>", ...); when the app sends the
      // IR code itself apart, it comes next on the same connection
      conn.rawFor = m.verb;
      conn.rawHeader = m.payload;
      return 'ok';
    default: (other[m.verb] ||= []).push(p); return 'ok'; // notf, mail, mode
  }
}

net.createServer((sock) => {
  // The app writes byte by byte (DataOutputStream.writeBytes), so a message is what arrived
  // before the line went quiet for a moment.
  let buf = '';
  let timer = null;
  const conn = {};
  sock.on('error', () => {});
  sock.on('data', (chunk) => {
    buf += chunk.toString('latin1');
    clearTimeout(timer);
    timer = setTimeout(() => {
      const message = buf;
      buf = '';
      const reply = answer(message, conn);
      log({ from: sock.remoteAddress, message, reply, state: state.join('') });
      if (reply === null) sock.end(); // not under this module's key: no answer
      else sock.write('%' + reply + '\n');
    }, 150);
  });
}).listen(PORT, ADDRESS, () => console.log('device ' + SERIAL + ' (' + MAC + ', ' + TYPE + ') on ' + ADDRESS + ':' + PORT));

// ---- the energy log of a power module whose serial holds "mrm" (views/homecontrol/ZdpPowerConsumption) ----
// Desired ZBEN asks for this month: reported ZBSEQ (its channels, listed as a zdp module lists them)
// and, for each power channel at its place i in ZBSEQ, ZBECD<i> = "<channel>:<month>:<year>,<Wh of
// each day of the month so far>" from the channel's on-time and --watts; ZBEN is then cleared from
// desired, so it can be asked again. Each request also writes "<serial>.log" into the S3 stand-in's
// energyconsumption bucket: "<applianceId>:<channel>:<month>:<year>,<Wh of each day>" for each of
// the last 12 months, the appliance ids from the Module_Data rows (DynamoDB stand-in) of this serial.
function whPerDay(channel, year, month, now) { // channel 1.., month 0..11
  const out = [];
  for (let d = 1; d <= new Date(year, month + 1, 0).getDate() && new Date(year, month, d).getTime() <= now; d++) {
    const from = new Date(year, month, d).getTime();
    const to = Math.min(new Date(year, month, d + 1).getTime(), now);
    out.push(Math.round(spans.filter((s) => s[0] === FANS + LIGHTS + channel - 1)
      .reduce((sum, [, a, b]) => sum + Math.max(0, Math.min(b || now, to) - Math.max(a, from)), 0) * WATTS / 3.6e6));
  }
  return out;
}
const monthLine = (channel, year, month, now) => [channel + ':' + (month + 1) + ':' + year, ...whPerDay(channel, year, month, now)].join(',');
function hostCall(base, method, where, headers, body) {
  return new Promise((resolve, reject) => {
    const req = http.request(new URL(where, base), { method, headers: { ...headers, 'Content-Length': Buffer.byteLength(body) } }, (res) => {
      let out = '';
      res.on('data', (c) => (out += c));
      res.on('end', () => (res.statusCode === 200 ? resolve(out) : reject(new Error(res.statusCode + ' ' + out))));
    });
    req.on('error', reject);
    req.end(body);
  });
}
async function writeEnergyLog(now) {
  const scan = JSON.parse(await hostCall(env('dynamodb', 'http://127.0.0.1:4567'), 'POST', '/', {
    'Content-Type': 'application/x-amz-json-1.0', 'X-Amz-Target': 'DynamoDB_20120810.Scan', 'X-Amz-Date': '20200101T000000Z',
    Authorization: 'AWS4-HMAC-SHA256 Credential=local/20200101/ap-southeast-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0',
  }, JSON.stringify({ TableName: 'Module_Data', FilterExpression: 'serialNumber = :s', ExpressionAttributeValues: { ':s': { S: SERIAL } } })));
  const lines = [];
  for (const item of scan.Items || []) {
    for (const { M: p } of (item.powerModuleData && item.powerModuleData.L) || []) {
      const channel = Number((/^G(\d+)$/.exec(p.type && p.type.S) || [])[1]);
      if (!(channel >= 1 && channel <= POWER) || !p.applianceId) continue;
      for (let back = 11; back >= 0; back--) {
        const first = new Date(new Date(now).getFullYear(), new Date(now).getMonth() - back, 1);
        lines.push(p.applianceId.S + ':' + monthLine(channel, first.getFullYear(), first.getMonth(), now));
      }
    }
  }
  await hostCall(env('s3', 'http://127.0.0.1:4569'), 'PUT', '/energyconsumption/' + SERIAL + '.log', { 'Content-Type': 'text/plain' }, lines.map((l) => l + '\n').join(''));
  log({ energyLog: SERIAL + '.log', lines: lines.length });
}
function answerZben() {
  const now = Date.now();
  const answer = { ZBSEQ: zdp.seq.join(',') };
  for (let c = 1; c <= POWER; c++) answer['ZBECD' + zdp.seq.indexOf('G' + c)] = monthLine(c, new Date(now).getFullYear(), new Date(now).getMonth(), now);
  const send = () => mqttClient && mqttClient.publish('$aws/things/' + SERIAL + '/shadow/update',
    JSON.stringify({ state: { reported: { ...reported(), ...answer }, desired: { ZBEN: null } } }));
  writeEnergyLog(now).catch((e) => log({ energyLog: 'not written: ' + e.message })).then(send);
}

// ---- IoT: a certificate from the control stand-in, then the shadow ----
async function joinIot() {
  const dir = path.join(RUN, 'devices', SERIAL);
  fs.mkdirSync(dir, { recursive: true });
  if (!fs.existsSync(path.join(dir, 'cert.pem'))) {
    const url = new URL('/keys-and-certificate?setAsActive=true', env('iotcontrol', 'http://127.0.0.1:4571'));
    const out = await new Promise((resolve, reject) => {
      http.request(url, { method: 'POST' }, (res) => {
        let s = '';
        res.on('data', (c) => (s += c));
        res.on('end', () => resolve(JSON.parse(s)));
      }).on('error', reject).end();
    });
    fs.writeFileSync(path.join(dir, 'cert.pem'), out.certificatePem);
    fs.writeFileSync(path.join(dir, 'key.pem'), out.keyPair.PrivateKey);
  }
  const mqtt = require('mqtt');
  const shadow = '$aws/things/' + SERIAL + '/shadow/';
  mqttClient = mqtt.connect('mqtts://127.0.0.1:' + (process.env.IOT_STUB_MQTT_PORT || 8883), {
    clientId: 'device-' + SERIAL, key: fs.readFileSync(path.join(dir, 'key.pem')), cert: fs.readFileSync(path.join(dir, 'cert.pem')),
    ca: fs.readFileSync(path.join(RUN, 'iot', 'ca.pem')), reconnectPeriod: 2000,
  });
  mqttClient.on('connect', () => mqttClient.subscribe(shadow + 'update/delta', () => report(LOCK > 0 ? { UAT: 'ok' } : {})));
  mqttClient.on('error', (e) => console.log('iot', e.message));
  mqttClient.on('message', (topic, payload) => {
    let delta = {};
    try { delta = JSON.parse(payload.toString()).state || {}; } catch (e) { return; }
    log({ from: 'iot', delta });
    const extra = ZDP ? zdpDelta(delta) : {};
    for (const [k, v] of Object.entries(delta)) {
      let m;
      if ((m = /^([FLG])(\d+)$/.exec(k))) {
        const base = { F: 0, L: FANS, G: FANS + LIGHTS }[m[1]];
        const limit = { F: FANS, L: LIGHTS, G: POWER }[m[1]];
        const n = Number(v);
        if (Number(m[2]) >= 1 && Number(m[2]) <= limit) set(base + Number(m[2]) - 1, n > 8 ? String.fromCharCode(98 + n - 9) : String(n));
      } else if (k === 'Bill' && POWER > 0) Object.assign(extra, usage()); // Bill stays desired: each request is a delta
      else if (k === 'UAT' && LOCK > 0) {
        if (v !== lock.last) extra.UAT = uat(v); // a request stays desired until the next one: answered once
        lock.last = v;
      } else if (k === 'ZBEN' && MRM && POWER > 0) {
        answerZben(); // answered apart, once the energy log is written; not echoed
      } else if (k !== 'PING') extra[k] = k === 'code' || k === 'SAVR' || k === 'ST' || k === 'SD' || k === 'SC' ? 'ok' : v;
    }
    report(extra);
  });
}
if (opt.iot !== '0') joinIot().catch((e) => console.log('iot unavailable:', e.message));
