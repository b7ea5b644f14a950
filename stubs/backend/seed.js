// Seed data for the stand-in backend (the app's real backend can't be had here): loads
// seed/seed.json into a fresh database through the REST API with the master key, in order.
// In a row, a field "objectId" is the row's id, a string "@id:KEY" becomes the objectId of the
// earlier row with that key, "@file:NAME" a File uploaded from seed/files/NAME, "@url:NAME" that
// file's URL and "@text:NAME" the file's text (JSON files compacted).
const fs = require('fs');
const path = require('path');
const { Client } = require('pg');

const env = process.env;
const PARSE_URL = `http://127.0.0.1:${env.PARSE_PORT || 1337}/parse`;
const HEADERS = {
  'X-Parse-Application-Id': env.PARSE_APP_ID || 'YOUR_PARSE_APPLICATION_ID',
  'X-Parse-Master-Key': env.PARSE_MASTER_KEY || 'stand-in-master-key',
};
const FILES = path.join(__dirname, 'seed', 'files');
const TYPES = { '.png': 'image/png', '.json': 'application/json', '.xml': 'text/xml', '.txt': 'text/plain' };

async function call(method, route, body, contentType = 'application/json') {
  const r = await fetch(PARSE_URL + route, {
    method,
    headers: { ...HEADERS, 'Content-Type': contentType },
    body: contentType === 'application/json' ? JSON.stringify(body) : body,
  });
  const answer = await r.json();
  if (!r.ok) throw new Error(`${method} ${route}: ${JSON.stringify(answer)}`);
  return answer;
}

const ids = {};
const uploaded = {};

async function upload(name) {
  if (!uploaded[name]) {
    const data = fs.readFileSync(path.join(FILES, name));
    uploaded[name] = await call('POST', `/files/${name}`, data, TYPES[path.extname(name)] || 'application/octet-stream');
  }
  return uploaded[name];
}

async function resolve(value) {
  if (Array.isArray(value)) return Promise.all(value.map(resolve));
  if (value && typeof value === 'object') {
    const out = {};
    for (const [k, v] of Object.entries(value)) out[k] = await resolve(v);
    return out;
  }
  if (typeof value !== 'string') return value;
  const [, kind, name] = value.match(/^@(id|file|url|text):(.+)$/) || [];
  if (kind === 'id') {
    if (!ids[name]) throw new Error(`no earlier row with key ${name}`);
    return ids[name];
  }
  if (kind === 'file') return { __type: 'File', ...(await upload(name)) };
  if (kind === 'url') return (await upload(name)).url;
  if (kind === 'text') {
    const text = fs.readFileSync(path.join(FILES, name), 'utf8');
    return name.endsWith('.json') ? JSON.stringify(JSON.parse(text)) : text;
  }
  return value;
}

// A row's "objectId" (a fixed id the library knows, such as a bundled pedal type's) can't go through
// the REST API: the option that allows it also refuses the client's creates with a null objectId.
// The row is created, then given that id in the database.
async function keepObjectId(className, from, to) {
  const db = new Client({ connectionString: env.DATABASE_URI || `postgres://postgres@127.0.0.1:${env.PG_PORT || 54329}/backend` });
  await db.connect();
  try {
    await db.query(`UPDATE ${db.escapeIdentifier(className)} SET "objectId" = $1 WHERE "objectId" = $2`, [to, from]);
  } finally {
    await db.end();
  }
}

async function main() {
  const rows = JSON.parse(fs.readFileSync(path.join(__dirname, 'seed', 'seed.json'), 'utf8'));
  // parse-server on PostgreSQL fails an update that sets a column the class lacks; the library's
  // preset updates send these optional fields as null, so the class declares them first.
  await call('POST', '/schemas/userPedal', { className: 'userPedal', fields: {
    creatorID: { type: 'String' }, parentID: { type: 'String' },
    sampleUrl: { type: 'String' }, defaultClipId: { type: 'Number' },
    isCabSimEnabled: { type: 'Boolean' }, inputLevel: { type: 'Number' } } });
  // The pedal class with its text fields: the library writes some as null, which alone adds no column.
  await call('POST', '/schemas/pedal', { className: 'pedal', fields: Object.fromEntries(['localId', 'hardwareId', 'name', 'creatorID', 'firmwareVersion', 'serialNumber'].map(f => [f, { type: 'String' }])) });
  // A published preset starts at 0 likes: the client leaves the count out, and a sort by popularity
  // must not put rows without one first.
  await call('POST', '/schemas/presetPublished', { className: 'presetPublished', fields: {
    likes_count: { type: 'Number', defaultValue: 0 } } });
  for (const row of rows) {
    const { objectId, ...fields } = await resolve(row.fields);
    const route = row.class === '_User' ? '/users' : `/classes/${row.class}`;
    const created = await call('POST', route, fields);
    if (objectId) await keepObjectId(row.class, created.objectId, objectId);
    if (row.key) ids[row.key] = objectId || created.objectId;
  }
  console.log(`seeded ${rows.length} rows, ${Object.keys(uploaded).length} files`);
}

main().catch(e => {
  console.error(e.message || e);
  process.exit(1);
});
