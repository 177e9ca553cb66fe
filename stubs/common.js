// Shared helpers of the stand-ins in stubs/: where they record what they receive, and their ports.
const fs = require('fs');
const path = require('path');

const RUN = process.env.IOT_STUBS_RUN || path.join(__dirname, 'run');
const RECORDS = path.join(RUN, 'records');
fs.mkdirSync(RECORDS, { recursive: true });

// Appends one JSON line to run/records/<name>.jsonl and echoes it on stdout (the stand-in's log).
function record(name, entry) {
  const line = JSON.stringify({ time: new Date().toISOString(), ...entry });
  fs.appendFileSync(path.join(RECORDS, name + '.jsonl'), line + '\n');
  console.log(name, line);
}

function port(name, fallback) {
  return Number(process.env['IOT_STUB_' + name.toUpperCase() + '_PORT'] || fallback);
}

function readBody(req) {
  return new Promise((resolve) => {
    const chunks = [];
    req.on('data', (c) => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks)));
  });
}

module.exports = { RUN, RECORDS, record, port, readBody };
