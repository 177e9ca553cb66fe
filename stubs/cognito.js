// Cognito identity stand-in (sign-in service) on 127.0.0.1. Answers the calls that the AWS SDK's
// CognitoCachingCredentialsProvider makes: GetId and GetCredentialsForIdentity (the SDK's
// "enhanced" flow, used when no role ARNs are given, as in the app), plus GetOpenIdToken and the
// STS AssumeRoleWithWebIdentity call of the classic flow. Every identity pool is accepted; an
// identity is kept per pool and login map, and each gets fresh, locally made temporary keys.
const http = require('http');
const crypto = require('crypto');
const fs = require('fs');
const path = require('path');
const { RUN, port, record, readBody } = require('./common');

const PORT = port('cognito', 4570);
const identities = new Map(); // pool + logins -> identity id

// Issued keys are listed in run/issued-keys.txt ("<access key id> <secret>" a line); the S3
// stand-in accepts the keys listed there.
function newKeys() {
  const keys = {
    AccessKeyId: 'ASIA' + crypto.randomBytes(8).toString('hex').toUpperCase(),
    SecretKey: crypto.randomBytes(20).toString('base64'),
    SessionToken: crypto.randomBytes(32).toString('base64'),
    Expiration: Math.floor(Date.now() / 1000) + 3600,
  };
  fs.appendFileSync(path.join(RUN, 'issued-keys.txt'), keys.AccessKeyId + ' ' + keys.SecretKey + '\n');
  return keys;
}

const ops = {
  GetId(body) {
    const key = body.IdentityPoolId + JSON.stringify(body.Logins || {});
    if (!identities.has(key)) {
      const region = String(body.IdentityPoolId || 'local').split(':')[0];
      identities.set(key, region + ':' + crypto.randomUUID());
    }
    return { IdentityId: identities.get(key) };
  },
  GetCredentialsForIdentity(body) {
    if (!body.IdentityId) throw new Error('IdentityId missing');
    return { IdentityId: body.IdentityId, Credentials: newKeys() };
  },
  GetOpenIdToken(body) {
    const token = Buffer.from(JSON.stringify({ sub: body.IdentityId, iat: Date.now() })).toString('base64');
    return { IdentityId: body.IdentityId, Token: token };
  },
};

function sts(params) {
  const k = newKeys();
  return `<AssumeRoleWithWebIdentityResponse xmlns="https://sts.amazonaws.com/doc/2011-06-15/">
<AssumeRoleWithWebIdentityResult><SubjectFromWebIdentityToken>${params.get('WebIdentityToken')}</SubjectFromWebIdentityToken>
<Credentials><AccessKeyId>${k.AccessKeyId}</AccessKeyId><SecretAccessKey>${k.SecretKey}</SecretAccessKey>
<SessionToken>${k.SessionToken}</SessionToken><Expiration>${new Date(k.Expiration * 1000).toISOString()}</Expiration></Credentials>
<AssumedRoleUser><Arn>${params.get('RoleArn')}/${params.get('RoleSessionName')}</Arn><AssumedRoleId>local:${params.get('RoleSessionName')}</AssumedRoleId></AssumedRoleUser>
</AssumeRoleWithWebIdentityResult><ResponseMetadata><RequestId>${crypto.randomUUID()}</RequestId></ResponseMetadata>
</AssumeRoleWithWebIdentityResponse>`;
}

http.createServer(async (req, res) => {
  const body = (await readBody(req)).toString();
  const target = String(req.headers['x-amz-target'] || '');
  const op = target.split('.').pop();
  try {
    if (ops[op]) {
      const out = ops[op](JSON.parse(body || '{}'));
      record('cognito', { op, request: JSON.parse(body || '{}'), identity: out.IdentityId });
      res.writeHead(200, { 'Content-Type': 'application/x-amz-json-1.1' });
      return res.end(JSON.stringify(out));
    }
    const params = new URLSearchParams(body || req.url.split('?')[1] || '');
    if (params.get('Action') === 'AssumeRoleWithWebIdentity') {
      record('cognito', { op: 'AssumeRoleWithWebIdentity', role: params.get('RoleArn') });
      res.writeHead(200, { 'Content-Type': 'text/xml' });
      return res.end(sts(params));
    }
    res.writeHead(400, { 'Content-Type': 'application/x-amz-json-1.1' });
    res.end(JSON.stringify({ __type: 'InvalidParameterException', message: 'unknown call ' + (op || req.url) }));
  } catch (e) {
    res.writeHead(400, { 'Content-Type': 'application/x-amz-json-1.1' });
    res.end(JSON.stringify({ __type: 'InvalidParameterException', message: e.message }));
  }
}).listen(PORT, '127.0.0.1', () => console.log('cognito ready on http://127.0.0.1:' + PORT));
