// S3 stand-in: the npm package s3rver on 127.0.0.1, objects kept as files under run/s3, with the
// buckets the app names made on start. The SDK reaches it path-style (an IP endpoint makes
// AmazonS3Client use path-style addressing).
const path = require('path');
const S3rver = require('s3rver');
const { RUN, port } = require('./common');

const PORT = port('s3', 4569);
const BUCKETS = ['userroomimages', 'remoteimages', 'energyconsumption', 'examplesmartlocklogs', 'channelsimage'];

new S3rver({
  port: PORT, address: '127.0.0.1', silent: false,
  directory: path.join(RUN, 's3'),
  configureBuckets: BUCKETS.map((name) => ({ name, configs: [] })),
}).run().then(() => console.log('s3 ready on http://127.0.0.1:' + PORT + ' buckets ' + BUCKETS.join(',')));
