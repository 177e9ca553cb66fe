// Small stand-ins of the app's other outside hosts, on 127.0.0.1:
//  - SMTP (port 2525): takes any AUTH, records each mail (from, to, subject, body) in
//    run/records/smtp.jsonl and the raw message in run/mail/<n>.eml.
//  - HTTP (port 4573), routed by the path's end, so any prefix a setting carries works:
//      .../sendmsg.php?dest=..&msg=..  SMS gateway (MessageSender2, GET; MessageSender, POST form):
//                                      records dest and msg in run/records/sms.jsonl, answers 200
//      .../migrationAPI                data-migration API, POST {"email","method"}: answers "200"
//                                      when the email is listed in run/migration-accounts.txt
//                                      (one a line), else "203" (data unavailable); recorded in
//                                      run/records/migration.jsonl
//      any other GET                   internet time: {"currentDateTime":"yyyy-MM-ddTHH:mmZ",...}
//  - TCP (port 4576): the internet probe (CheckInternetConnection's port 53 check) connects here.
const fs = require('fs');
const net = require('net');
const path = require('path');
const http = require('http');
const { RUN, record, port, readBody } = require('./common');

const SMTP_PORT = port('smtp', 2525);
const HTTP_PORT = port('http', 4573);
const PROBE_PORT = port('internet', 4576);
const MAILDIR = path.join(RUN, 'mail');
const ACCOUNTS = path.join(RUN, 'migration-accounts.txt');
fs.mkdirSync(MAILDIR, { recursive: true });

function header(raw, name) {
  const m = new RegExp('^' + name + ':[ \\t]*(.*(?:\\r?\\n[ \\t].*)*)', 'im').exec(raw);
  if (!m) return '';
  // RFC 2047 encoded words, as JavaMail writes a UTF-8 subject
  return m[1].replace(/\r?\n[ \t]/g, ' ').replace(/=\?([^?]+)\?([BQ])\?([^?]*)\?=/gi, (_, cs, enc, text) =>
    enc.toUpperCase() === 'B' ? Buffer.from(text, 'base64').toString()
      : Buffer.from(text.replace(/_/g, ' ').replace(/=([0-9A-F]{2})/gi, (x, h) => String.fromCharCode(parseInt(h, 16))), 'binary').toString());
}

function bodyOf(raw) {
  const i = raw.search(/\r?\n\r?\n/);
  let body = i < 0 ? '' : raw.slice(i).trim();
  if (/quoted-printable/i.test(header(raw, 'Content-Transfer-Encoding'))) {
    body = Buffer.from(body.replace(/=\r?\n/g, '').replace(/=([0-9A-F]{2})/gi, (x, h) => String.fromCharCode(parseInt(h, 16))), 'binary').toString();
  } else if (/base64/i.test(header(raw, 'Content-Transfer-Encoding'))) {
    body = Buffer.from(body, 'base64').toString();
  }
  return body;
}

net.createServer((sock) => {
  let buf = '';
  let mail = { to: [] };
  let inData = false;
  let authStep = null;
  const say = (line) => sock.write(line + '\r\n');
  say('220 localhost ESMTP stand-in');
  sock.on('error', () => {});
  sock.on('data', (chunk) => {
    buf += chunk.toString('binary');
    for (;;) {
      if (inData) {
        const end = buf.indexOf('\r\n.\r\n');
        if (end < 0) return;
        const raw = Buffer.from(buf.slice(0, end).replace(/\r\n\.\./g, '\r\n.'), 'binary').toString();
        buf = buf.slice(end + 5);
        inData = false;
        const n = fs.readdirSync(MAILDIR).length + 1;
        fs.writeFileSync(path.join(MAILDIR, n + '.eml'), raw);
        record('smtp', { file: 'mail/' + n + '.eml', from: mail.from, to: mail.to, subject: header(raw, 'Subject'), body: bodyOf(raw) });
        mail = { to: [] };
        say('250 OK queued as ' + n);
        continue;
      }
      const eol = buf.indexOf('\r\n');
      if (eol < 0) return;
      const line = buf.slice(0, eol);
      buf = buf.slice(eol + 2);
      const cmd = line.slice(0, 4).toUpperCase();
      if (authStep) { authStep = authStep === 'user' ? 'pass' : null; say(authStep ? '334 UGFzc3dvcmQ6' : '235 Authentication successful'); }
      else if (cmd === 'EHLO') { say('250-localhost'); say('250-AUTH PLAIN LOGIN'); say('250-8BITMIME'); say('250 SIZE 10485760'); }
      else if (cmd === 'HELO') say('250 localhost');
      else if (cmd === 'AUTH') {
        const parts = line.split(' ');
        if (parts[1].toUpperCase() === 'LOGIN') { authStep = parts[2] ? 'pass' : 'user'; say(parts[2] ? '334 UGFzc3dvcmQ6' : '334 VXNlcm5hbWU6'); }
        else say(parts[2] ? '235 Authentication successful' : '334 ');
        if (parts[1].toUpperCase() === 'PLAIN' && !parts[2]) authStep = 'pass';
      }
      else if (cmd === 'MAIL') { mail.from = (/<([^>]*)>/.exec(line) || [])[1]; say('250 OK'); }
      else if (cmd === 'RCPT') { mail.to.push((/<([^>]*)>/.exec(line) || [])[1]); say('250 OK'); }
      else if (cmd === 'DATA') { inData = true; say('354 End data with <CR><LF>.<CR><LF>'); }
      else if (cmd === 'RSET') { mail = { to: [] }; say('250 OK'); }
      else if (cmd === 'NOOP') say('250 OK');
      else if (cmd === 'QUIT') { say('221 Bye'); sock.end(); return; }
      else say('502 Command not implemented');
    }
  });
}).listen(SMTP_PORT, '127.0.0.1', () => console.log('smtp ready on 127.0.0.1:' + SMTP_PORT));

http.createServer(async (req, res) => {
  const url = new URL(req.url, 'http://local');
  const body = (await readBody(req)).toString();
  if (url.pathname.endsWith('sendmsg.php')) {
    const q = new URLSearchParams(req.method === 'POST' ? body : url.search);
    record('sms', { dest: q.get('dest'), msg: q.get('msg'), sender: q.get('send') });
    res.writeHead(200, { 'Content-Type': 'text/plain' });
    return res.end('Message sent to ' + q.get('dest'));
  }
  if (url.pathname.endsWith('migrationAPI')) {
    let dto = {};
    try { dto = JSON.parse(body); } catch (e) { /* answered below as unavailable */ }
    const known = fs.existsSync(ACCOUNTS) && fs.readFileSync(ACCOUNTS, 'utf8').split(/\s+/).includes(dto.email);
    const code = dto.email && dto.method ? (known ? '200' : '203') : '201';
    record('migration', { email: dto.email, method: dto.method, answer: code });
    res.writeHead(200, { 'Content-Type': 'text/plain' });
    return res.end(code);
  }
  const now = new Date();
  res.writeHead(200, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify({
    currentDateTime: now.toISOString().slice(0, 16) + 'Z', utcOffset: '00:00:00',
    dayOfTheWeek: now.toLocaleDateString('en-US', { weekday: 'long', timeZone: 'UTC' }),
    currentFileTime: now.getTime() * 10000 + 116444736000000000, timeZoneName: 'UTC',
  }));
}).listen(HTTP_PORT, '127.0.0.1', () => console.log('http (sms, migration, time) ready on http://127.0.0.1:' + HTTP_PORT));

net.createServer((sock) => sock.end()).listen(PROBE_PORT, '127.0.0.1', () => console.log('internet probe ready on 127.0.0.1:' + PROBE_PORT));
