// AWS IoT stand-in on 127.0.0.1:
//  - MQTT broker (npm aedes) over TLS on port 8883 with client certificates, as AWSIotMqttManager
//    connects with a keystore ("ssl://<endpoint>:8883"). Client certificates must be signed by
//    this stand-in's CA (run/iot/ca.pem), i.e. made by its CreateKeysAndCertificate.
//  - the device shadow service: a publish to $aws/things/<name>/shadow/update merges the document
//    and answers on .../update/accepted (and .../update/delta when desired differs from
//    reported, .../update/documents); .../shadow/get answers on .../get/accepted (or
//    .../get/rejected). Documents are kept per thing in run/iot/shadows.json.
//  - HTTP (port 4571) for the control and data calls the app makes: CreateKeysAndCertificate
//    (POST /keys-and-certificate), AttachPolicy (PUT /target-policies/<policy>),
//    AttachPrincipalPolicy (PUT /principal-policies/<policy>), GetThingShadow (GET /things/<name>/shadow).
// Keys and certificates are made with the openssl command; run/iot/truststore.p12 is the JDK's
// CA list plus this CA, for -Djavax.net.ssl.trustStore.
import fs from 'fs';
import tls from 'tls';
import path from 'path';
import http from 'http';
import crypto from 'crypto';
import { execFileSync } from 'child_process';
import { createRequire } from 'module';
import { Aedes } from 'aedes';

const require = createRequire(import.meta.url);
const { RUN, record, port, readBody } = require('./common.js');
const MQTT_PORT = port('mqtt', 8883);
const HTTP_PORT = port('iot', 4571);
const DIR = path.join(RUN, 'iot');
const SHADOWS = path.join(DIR, 'shadows.json');
fs.mkdirSync(path.join(DIR, 'certs'), { recursive: true });
const f = (name) => path.join(DIR, name);
const openssl = (...args) => execFileSync('openssl', args, { stdio: ['ignore', 'pipe', 'pipe'] });

// The CA, the broker's certificate and the Java trust store, made once.
if (!fs.existsSync(f('ca.pem'))) {
  openssl('req', '-x509', '-newkey', 'rsa:2048', '-nodes', '-keyout', f('ca.key'), '-out', f('ca.pem'),
    '-days', '3650', '-subj', '/CN=iot-stubs-ca');
  openssl('req', '-newkey', 'rsa:2048', '-nodes', '-keyout', f('server.key'), '-out', f('server.csr'), '-subj', '/CN=localhost');
  fs.writeFileSync(f('server.ext'), 'subjectAltName=DNS:localhost,IP:127.0.0.1\n');
  openssl('x509', '-req', '-in', f('server.csr'), '-CA', f('ca.pem'), '-CAkey', f('ca.key'), '-CAcreateserial',
    '-out', f('server.pem'), '-days', '3650', '-extfile', f('server.ext'));
  const javaHome = process.env.JAVA_HOME || path.dirname(path.dirname(fs.realpathSync(execFileSync('which', ['javac']).toString().trim())));
  const cacerts = [path.join(javaHome, 'lib/security/cacerts'), '/etc/ssl/certs/java/cacerts'].find((p) => fs.existsSync(p));
  if (cacerts) {
    execFileSync('keytool', ['-importkeystore', '-noprompt', '-srckeystore', cacerts, '-srcstorepass', 'changeit',
      '-destkeystore', f('truststore.p12'), '-deststoretype', 'PKCS12', '-deststorepass', 'changeit'], { stdio: 'ignore' });
  }
  execFileSync('keytool', ['-importcert', '-noprompt', '-alias', 'iot-stubs-ca', '-file', f('ca.pem'),
    '-keystore', f('truststore.p12'), '-storetype', 'PKCS12', '-storepass', 'changeit'], { stdio: 'ignore' });
}

function createKeysAndCertificate() {
  const id = crypto.randomBytes(32).toString('hex');
  const { privateKey, publicKey } = crypto.generateKeyPairSync('rsa', {
    modulusLength: 2048,
    publicKeyEncoding: { type: 'spki', format: 'pem' },
    privateKeyEncoding: { type: 'pkcs1', format: 'pem' },
  });
  const base = path.join(DIR, 'certs', id);
  fs.writeFileSync(base + '.key', privateKey);
  openssl('req', '-new', '-key', base + '.key', '-out', base + '.csr', '-subj', '/CN=' + id);
  openssl('x509', '-req', '-in', base + '.csr', '-CA', f('ca.pem'), '-CAkey', f('ca.key'), '-CAcreateserial',
    '-out', base + '.pem', '-days', '3650');
  return {
    certificateArn: 'arn:aws:iot:local:000000000000:cert/' + id,
    certificateId: id,
    certificatePem: fs.readFileSync(base + '.pem', 'utf8'),
    keyPair: { PublicKey: publicKey, PrivateKey: privateKey },
  };
}

// ---- shadows ----
const shadows = fs.existsSync(SHADOWS) ? JSON.parse(fs.readFileSync(SHADOWS, 'utf8')) : {};
const save = () => fs.writeFileSync(SHADOWS, JSON.stringify(shadows, null, 1));
const now = () => Math.floor(Date.now() / 1000);

function merge(target, patch, meta, ts) {
  for (const [k, v] of Object.entries(patch)) {
    if (v === null) { delete target[k]; delete meta[k]; }
    else if (typeof v === 'object' && !Array.isArray(v)) {
      if (typeof target[k] !== 'object' || target[k] === null) { target[k] = {}; meta[k] = {}; }
      merge(target[k], v, meta[k] || (meta[k] = {}), ts);
    } else { target[k] = v; meta[k] = { timestamp: ts }; }
  }
}

function delta(desired, reported) {
  const out = {};
  for (const [k, v] of Object.entries(desired || {})) {
    const r = reported ? reported[k] : undefined;
    if (v && typeof v === 'object' && !Array.isArray(v) && r && typeof r === 'object') {
      const d = delta(v, r);
      if (Object.keys(d).length) out[k] = d;
    } else if (JSON.stringify(v) !== JSON.stringify(r)) out[k] = v;
  }
  return out;
}

function documentOf(thing) {
  const s = shadows[thing];
  const state = {};
  if (s.state.desired && Object.keys(s.state.desired).length) state.desired = s.state.desired;
  if (s.state.reported && Object.keys(s.state.reported).length) state.reported = s.state.reported;
  const d = delta(s.state.desired, s.state.reported);
  if (Object.keys(d).length) state.delta = d;
  return { state, metadata: s.metadata, version: s.version, timestamp: now() };
}

// Applies one update request; returns the messages the shadow service publishes for it.
function update(thing, request) {
  const out = [];
  const ts = now();
  const topic = '$aws/things/' + thing + '/shadow/';
  if (!request || typeof request.state !== 'object' || request.state === null) {
    return [[topic + 'update/rejected', { code: 400, message: 'Missing required node: state', timestamp: ts, clientToken: request && request.clientToken }]];
  }
  const before = shadows[thing] ? JSON.parse(JSON.stringify(documentOf(thing))) : null;
  const s = shadows[thing] || (shadows[thing] = { state: { desired: {}, reported: {} }, metadata: { desired: {}, reported: {} }, version: 0 });
  for (const part of ['desired', 'reported']) {
    if (request.state[part] === null) { s.state[part] = {}; s.metadata[part] = {}; }
    else if (request.state[part]) merge(s.state[part], request.state[part], s.metadata[part], ts);
  }
  s.version += 1;
  save();
  const accepted = { state: request.state, metadata: {}, version: s.version, timestamp: ts };
  for (const part of ['desired', 'reported']) {
    if (request.state[part]) accepted.metadata[part] = Object.fromEntries(Object.keys(request.state[part]).map((k) => [k, { timestamp: ts }]));
  }
  if (request.clientToken) accepted.clientToken = request.clientToken;
  out.push([topic + 'update/accepted', accepted]);
  const current = documentOf(thing);
  if (request.state.desired && current.state.delta) {
    out.push([topic + 'update/delta', { version: s.version, timestamp: ts, state: current.state.delta, metadata: {} }]);
  }
  out.push([topic + 'update/documents', { previous: before, current, timestamp: ts }]);
  return out;
}

function get(thing, request) {
  const topic = '$aws/things/' + thing + '/shadow/';
  if (!shadows[thing]) return [[topic + 'get/rejected', { code: 404, message: 'No shadow exists with name: ' + thing, timestamp: now() }]];
  const doc = documentOf(thing);
  if (request && request.clientToken) doc.clientToken = request.clientToken;
  return [[topic + 'get/accepted', doc]];
}

// ---- broker ----
const broker = await Aedes.createBroker();
const emit = (messages) => {
  for (const [topic, body] of messages) {
    broker.publish({ topic, payload: Buffer.from(JSON.stringify(body)), qos: 0, retain: false, cmd: 'publish', dup: false }, () => {});
  }
};
broker.on('publish', (packet, client) => {
  if (!client) return;
  const m = /^\$aws\/things\/([^/]+)\/shadow\/(update|get)$/.exec(packet.topic);
  if (!m) return;
  let request = {};
  const text = packet.payload.toString();
  try { request = text ? JSON.parse(text) : {}; } catch (e) {
    emit([[packet.topic + '/rejected', { code: 400, message: 'Payload contains invalid json', timestamp: now() }]]);
    return;
  }
  record('shadow', { thing: m[1], op: m[2], client: client.id, request });
  emit(m[2] === 'update' ? update(m[1], request) : get(m[1], request));
});
broker.on('client', (c) => console.log('mqtt connect', c.id));

tls.createServer({
  key: fs.readFileSync(f('server.key')), cert: fs.readFileSync(f('server.pem')),
  ca: fs.readFileSync(f('ca.pem')), requestCert: true, rejectUnauthorized: true,
}, broker.handle).listen(MQTT_PORT, '127.0.0.1', () => console.log('mqtt (TLS) ready on 127.0.0.1:' + MQTT_PORT));

// ---- control and data plane over HTTP ----
const policies = {};
http.createServer(async (req, res) => {
  const url = new URL(req.url, 'http://local');
  const body = (await readBody(req)).toString();
  const send = (code, obj) => { res.writeHead(code, { 'Content-Type': 'application/json' }); res.end(obj === undefined ? '' : JSON.stringify(obj)); };
  let m;
  if (req.method === 'POST' && url.pathname === '/keys-and-certificate') {
    const out = createKeysAndCertificate();
    record('iot', { op: 'CreateKeysAndCertificate', certificateId: out.certificateId });
    return send(200, out);
  }
  if (req.method === 'PUT' && (m = /^\/(target|principal)-policies\/([^/]+)$/.exec(url.pathname))) {
    const target = m[1] === 'target' ? (JSON.parse(body || '{}').target) : req.headers['x-amzn-iot-principal'];
    (policies[decodeURIComponent(m[2])] ||= []).push(target);
    record('iot', { op: m[1] === 'target' ? 'AttachPolicy' : 'AttachPrincipalPolicy', policy: decodeURIComponent(m[2]), target });
    return send(200);
  }
  if ((m = /^\/things\/([^/]+)\/shadow$/.exec(url.pathname))) {
    const thing = decodeURIComponent(m[1]);
    if (req.method === 'GET') {
      if (!shadows[thing]) {
        res.setHeader('x-amzn-ErrorType', 'ResourceNotFoundException');
        return send(404, { __type: 'ResourceNotFoundException', message: 'No shadow exists with name: ' + thing });
      }
      return send(200, documentOf(thing));
    }
    if (req.method === 'POST') {
      const msgs = update(thing, JSON.parse(body || '{}'));
      emit(msgs);
      return send(msgs[0][0].endsWith('rejected') ? 400 : 200, msgs[0][1]);
    }
  }
  send(404, { message: 'unknown call ' + req.method + ' ' + url.pathname });
}).listen(HTTP_PORT, '127.0.0.1', () => console.log('iot control/data ready on http://127.0.0.1:' + HTTP_PORT));
