// S3 stand-in: the npm package s3rver on 127.0.0.1, objects kept as files under run/s3, with the
// buckets the app names made on start. The SDK reaches it path-style (an IP endpoint makes
// AmazonS3Client use path-style addressing).
const path = require('path');
const fs = require('fs');
const S3rver = require('s3rver');
const AWSAccount = require('s3rver/lib/models/account');
const { Readable } = require('stream');
const { RUN, port, readBody } = require('./common');

// Requests are accepted with the temporary keys the Cognito stand-in issued (run/issued-keys.txt).
const lookup = AWSAccount.registry.get.bind(AWSAccount.registry);
AWSAccount.registry.get = (accessKeyId) => {
  if (!lookup(accessKeyId) && fs.existsSync(path.join(RUN, 'issued-keys.txt'))) {
    for (const line of fs.readFileSync(path.join(RUN, 'issued-keys.txt'), 'utf8').split('\n')) {
      const [id, secret] = line.split(' ');
      if (id === accessKeyId) AWSAccount.DUMMY_ACCOUNT.createKeyPair(id, secret);
    }
  }
  return lookup(accessKeyId);
};

const PORT = port('s3', 4569);
const BUCKETS = ['userroomimages', 'remoteimages', 'energyconsumption', 'examplesmartlocklogs', 'channelsimage'];

const server = new S3rver({
  port: PORT, address: '127.0.0.1', silent: false, allowMismatchedSignatures: true,
  directory: path.join(RUN, 's3'),
  configureBuckets: BUCKETS.map((name) => ({ name, configs: [] })),
});

// The Android SDK uploads with aws-chunked bodies ("<hex size>;chunk-signature=..\r\n<data>\r\n"),
// which s3rver would store as they are: the chunks are joined before s3rver sees the body.
server.middleware.unshift(async (ctx, next) => {
  if (ctx.get('x-amz-content-sha256') === 'STREAMING-AWS4-HMAC-SHA256-PAYLOAD') {
    const raw = await readBody(ctx.req);
    const parts = [];
    for (let i = 0; i < raw.length;) {
      const eol = raw.indexOf('\r\n', i);
      const size = parseInt(raw.slice(i, eol).toString().split(';')[0], 16);
      if (!size) break;
      parts.push(raw.slice(eol + 2, eol + 2 + size));
      i = eol + 2 + size + 2;
    }
    const body = Buffer.concat(parts);
    ctx.req.headers['content-length'] = String(body.length);
    delete ctx.req.headers['content-encoding'];
    ctx.req = Object.assign(Readable.from([body]), { headers: ctx.req.headers, method: ctx.req.method, url: ctx.req.url });
  }
  await next();
});

server.run().then(() => console.log('s3 ready on http://127.0.0.1:' + PORT + ' buckets ' + BUCKETS.join(',')));
