// Stand-in for three outside systems the app talks to, none of which can be had here: its backend
// (a Parse Server with the maker's cloud functions; here the npm parse-server on a local
// PostgreSQL, with cloud/main.js written from the library's callers), its storefront (GraphQL
// cartCreate) and its analytics service (track, engage). Everything listens on 127.0.0.1 only.
const fs = require('fs');
const http = require('http');
const path = require('path');

const HOST = '127.0.0.1';
const env = process.env;
const PARSE_PORT = Number(env.PARSE_PORT || 1337);
const STORE_PORT = Number(env.STORE_PORT || 1338);
const ANALYTICS_PORT = Number(env.ANALYTICS_PORT || 1339);
const RUN_DIR = path.resolve(env.BACKEND_RUN_DIR || path.join(__dirname, 'run'));
const APP_ID = env.PARSE_APP_ID || 'YOUR_PARSE_APPLICATION_ID';
const REST_KEY = env.PARSE_REST_API_KEY || 'YOUR_PARSE_REST_API_KEY';
const MASTER_KEY = env.PARSE_MASTER_KEY || 'stand-in-master-key';
const PARSE_URL = `http://${HOST}:${PARSE_PORT}/parse`;
const STORE_URL = `http://${HOST}:${STORE_PORT}`;
const ANALYTICS_FILE = path.join(RUN_DIR, 'analytics.jsonl');

fs.mkdirSync(RUN_DIR, { recursive: true });
process.chdir(RUN_DIR); // the files adapter keeps uploads in ./files, the logger writes ./logs
const { ParseServer } = require('parse-server'); // (after the chdir: loading it makes ./logs)

// The maker's backend answers 205 (email not found) to a reset for an unknown email, and the
// client maps exactly that code; parse-server 8 says 101 for the same case.
function resetPasswordErrorAs205(req, res, next) {
  if (req.method === 'POST' && req.path === '/parse/requestPasswordReset') {
    const json = res.json.bind(res);
    res.json = body => json(body && body.code === 101 ? { code: 205, error: body.error } : body);
  }
  next();
}

// PostgreSQL text holds no NUL character, which the maker's backend stores (a pedal's id is 20
// random bytes read as text): the stand-in keeps U+0000 as U+E000 and answers it back as U+0000.
function mapStrings(value, from, to) {
  if (typeof value === 'string') return value.split(from).join(to);
  if (Array.isArray(value)) return value.map(v => mapStrings(v, from, to));
  if (value && typeof value === 'object') {
    return Object.fromEntries(Object.entries(value).map(([k, v]) => [k, mapStrings(v, from, to)]));
  }
  return value;
}

function nulAsPrivateUse(req, res, next) {
  req.url = req.url.replace(/%5Cu0000/gi, '%5Cue000').replace(/%00/g, '%EE%80%80');
  const json = res.json.bind(res);
  res.json = body => json(mapStrings(body, '\ue000', '\u0000'));
  if (!(req.headers['content-type'] || '').startsWith('application/json')) return next();
  readBody(req).then(text => {
    req.body = text ? mapStrings(JSON.parse(text), '\u0000', '\ue000') : {};
    req._body = true; // body-parser takes the body as read
    next();
  }).catch(next);
}

function startParse() {
  return ParseServer.startApp({
    databaseURI: env.DATABASE_URI || `postgres://postgres@${HOST}:${env.PG_PORT || 54329}/backend`,
    appId: APP_ID,
    restAPIKey: REST_KEY,
    masterKey: MASTER_KEY,
    appName: 'Stand-in backend',
    serverURL: PARSE_URL,
    publicServerURL: PARSE_URL,
    host: HOST,
    port: PARSE_PORT,
    mountPath: '/parse',
    cloud: path.join(__dirname, 'cloud', 'main.js'),
    filesAdapter: { module: '@parse/fs-files-adapter' },
    emailAdapter: { module: path.join(__dirname, 'mail-adapter.js'), options: { file: path.join(RUN_DIR, 'mail.jsonl') } },
    allowClientClassCreation: true,
    enableAnonymousUsers: true,
    enforcePrivateUsers: false,
    fileUpload: { enableForPublic: false, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
    passwordPolicy: { resetPasswordSuccessOnInvalidEmail: false },
    middleware: (req, res, next) => resetPasswordErrorAs205(req, res, () => nulAsPrivateUse(req, res, next)),
    // coming defaults, set now (the pages router stays off: the npm package lacks its pages)
    encodeParseObjectInCloudFunction: true,
    enableInsecureAuthAdapters: false,
    databaseOptions: { allowPublicExplain: false },
  });
}

function readBody(req) {
  return new Promise((resolve, reject) => {
    const chunks = [];
    req.on('data', c => chunks.push(c));
    req.on('end', () => resolve(Buffer.concat(chunks).toString('utf8')));
    req.on('error', reject);
  });
}

function send(res, status, body) {
  const text = typeof body === 'string' ? body : JSON.stringify(body);
  res.writeHead(status, { 'Content-Type': typeof body === 'string' ? 'text/plain' : 'application/json' });
  res.end(text);
}

// Storefront: the store's merchandise ids are the storeProductId values of pedalStoreDetails.
async function knownMerchandise(ids) {
  const where = encodeURIComponent(JSON.stringify({ storeProductId: { $in: ids } }));
  const r = await fetch(`${PARSE_URL}/classes/pedalStoreDetails?where=${where}&keys=storeProductId`, {
    headers: { 'X-Parse-Application-Id': APP_ID, 'X-Parse-Master-Key': MASTER_KEY },
  });
  return new Set((await r.json()).results.map(o => o.storeProductId));
}

async function cartCreate(lines) {
  const ids = lines.map(l => (l && typeof l.merchandiseId === 'string' ? l.merchandiseId : ''));
  const known = await knownMerchandise(ids.filter(Boolean));
  const userErrors = [];
  if (lines.length === 0) userErrors.push({ field: ['input', 'lines'], message: 'The cart has no lines.' });
  ids.forEach((id, i) => {
    if (!id) userErrors.push({ field: ['input', 'lines', String(i), 'merchandiseId'], message: 'The merchandise id is empty.' });
    else if (!known.has(id)) {
      userErrors.push({ field: ['input', 'lines', String(i), 'merchandiseId'], message: `The merchandise with id ${id} does not exist.` });
    }
  });
  if (userErrors.length) return { cart: null, userErrors };
  const query = new URLSearchParams();
  lines.forEach(l => query.append('line', `${l.merchandiseId}:${l.quantity == null ? 1 : l.quantity}`));
  return { cart: { checkoutUrl: `${STORE_URL}/checkout?${query}` }, userErrors };
}

const storefront = http.createServer(async (req, res) => {
  try {
    if (req.method === 'GET' && req.url.startsWith('/checkout')) {
      return send(res, 200, { lines: new URL(req.url, STORE_URL).searchParams.getAll('line') });
    }
    if (req.method !== 'POST') return send(res, 404, { errors: [{ message: 'POST a GraphQL request' }] });
    const { query, variables } = JSON.parse(await readBody(req));
    if (!/^\s*mutation\b[\s\S]*\bcartCreate\b/.test(query || '')) {
      return send(res, 200, { errors: [{ message: 'Only the cartCreate mutation is served here.' }] });
    }
    const lines = (variables && variables.lines) || [];
    send(res, 200, { data: { cartCreate: await cartCreate(Array.isArray(lines) ? lines : [lines]) } });
  } catch (e) {
    send(res, 400, { errors: [{ message: String(e.message || e) }] });
  }
});

// Analytics: keeps every track / engage item it gets, one JSON line each; GET /received reads them back.
const analytics = http.createServer(async (req, res) => {
  const url = new URL(req.url, `http://${HOST}`);
  const endpoint = url.pathname.replace(/^\/+|\/+$/g, '');
  try {
    if (req.method === 'POST' && (endpoint === 'track' || endpoint === 'engage')) {
      const body = JSON.parse(await readBody(req));
      const receivedAt = new Date().toISOString();
      const lines = (Array.isArray(body) ? body : [body]).map(item => JSON.stringify({ endpoint, receivedAt, body: item }) + '\n');
      fs.appendFileSync(ANALYTICS_FILE, lines.join(''));
      return send(res, 200, '1');
    }
    if (req.method === 'GET' && endpoint === 'received') {
      const all = fs.existsSync(ANALYTICS_FILE)
        ? fs.readFileSync(ANALYTICS_FILE, 'utf8').split('\n').filter(Boolean).map(l => JSON.parse(l))
        : [];
      const only = url.searchParams.get('endpoint');
      return send(res, 200, only ? all.filter(r => r.endpoint === only) : all);
    }
    send(res, 404, '0');
  } catch (e) {
    send(res, 400, '0');
  }
});

// parse-server closes its own listener and database on SIGTERM / SIGINT; these two close with it.
for (const signal of ['SIGTERM', 'SIGINT']) {
  process.on(signal, () => [storefront, analytics].forEach(s => { s.close(); s.closeAllConnections(); }));
}

startParse().then(() => {
  storefront.listen(STORE_PORT, HOST);
  analytics.listen(ANALYTICS_PORT, HOST);
  console.log(`parse ${PARSE_URL}/  storefront ${STORE_URL}/graphql  analytics http://${HOST}:${ANALYTICS_PORT}/`);
}, e => {
  console.error(e);
  process.exit(1);
});
