// DynamoDB stand-in: the npm package dynalite (in memory) on 127.0.0.1, with every table that the
// app's dynamodbMapper classes name made on start. Each table's hash and range keys are read from
// the mappers' @DynamoDBTable / @DynamoDBHashKey / @DynamoDBRangeKey annotations.
const fs = require('fs');
const path = require('path');
const http = require('http');
const dynalite = require('dynalite');
const { port } = require('./common');

const PORT = port('dynamodb', 4567);
const MAPPERS = path.join(__dirname, '..', 'src/main/java/com/syroza/internetofthings/dynamodbMapper');

function tablesFromMappers() {
  const tables = {};
  for (const file of fs.readdirSync(MAPPERS).filter((f) => f.endsWith('.java'))) {
    const src = fs.readFileSync(path.join(MAPPERS, file), 'utf8');
    const name = /@DynamoDBTable\(\s*tableName\s*=\s*"([^"]+)"/.exec(src);
    if (!name) continue;
    const keys = {};
    const re = /@DynamoDB(Hash|Range)Key\(\s*attributeName\s*=\s*"([^"]+)"\s*\)\s*(?:public|private|protected)?\s*(?:final\s+)?([\w.<>]+)/g;
    for (let m; (m = re.exec(src));) {
      const numeric = /^(int|Integer|long|Long|double|Double|float|Float|short|Short)$/.test(m[3]);
      keys[m[1]] = { name: m[2], type: numeric ? 'N' : 'S' };
    }
    tables[name[1]] = keys;
  }
  return tables;
}

function call(target, body) {
  return new Promise((resolve, reject) => {
    const data = JSON.stringify(body);
    const req = http.request({
      host: '127.0.0.1', port: PORT, method: 'POST', path: '/',
      headers: {
        'Content-Type': 'application/x-amz-json-1.0', 'X-Amz-Target': 'DynamoDB_20120810.' + target,
        Authorization: 'AWS4-HMAC-SHA256 Credential=local/20200101/ap-south-1/dynamodb/aws4_request, SignedHeaders=host, Signature=0',
        'X-Amz-Date': '20200101T000000Z',
      },
    }, (res) => {
      let out = '';
      res.on('data', (c) => (out += c));
      res.on('end', () => (res.statusCode === 200 ? resolve(JSON.parse(out)) : reject(new Error(out))));
    });
    req.on('error', reject);
    req.end(data);
  });
}

dynalite({ createTableMs: 0, deleteTableMs: 0, updateTableMs: 0 }).listen(PORT, '127.0.0.1', async () => {
  const tables = tablesFromMappers();
  for (const [TableName, keys] of Object.entries(tables)) {
    const schema = [{ AttributeName: keys.Hash.name, KeyType: 'HASH' }];
    const attrs = [{ AttributeName: keys.Hash.name, AttributeType: keys.Hash.type }];
    if (keys.Range) {
      schema.push({ AttributeName: keys.Range.name, KeyType: 'RANGE' });
      attrs.push({ AttributeName: keys.Range.name, AttributeType: keys.Range.type });
    }
    await call('CreateTable', {
      TableName, KeySchema: schema, AttributeDefinitions: attrs,
      ProvisionedThroughput: { ReadCapacityUnits: 5, WriteCapacityUnits: 5 },
    });
    console.log('table', TableName, JSON.stringify(schema.map((k) => k.AttributeName)));
  }
  console.log('dynamodb ready on http://127.0.0.1:' + PORT + ' with ' + Object.keys(tables).length + ' tables');
});
