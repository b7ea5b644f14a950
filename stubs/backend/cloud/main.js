// Stand-in for the maker's cloud functions on the app's backend, which can't be had here. Each one
// is written from its caller in the library (see README for the table) and works on the rows in
// the database; `Parse` is the global parse-server gives cloud code.
const crypto = require('crypto');

const master = { useMasterKey: true };
const escapeRegex = s => String(s).replace(/[.*+?^${}()|[\]\\]/g, '\\$&');

// AuthRepoImpl.isEmailOrUsernameAlreadyRegistered: answers one of the RegistrationStatus words.
// Parse treats usernames and emails as taken case-insensitively, so the lookup does too.
Parse.Cloud.define('EMAIL_USERNAME_CHECK', async ({ params }) => {
  const taken = async (field, value) => {
    if (!value) return false;
    const q = new Parse.Query(Parse.User).matches(field, `^${escapeRegex(value)}$`, 'i');
    return (await q.count(master)) > 0;
  };
  const [byUsername, byEmail] = await Promise.all([taken('username', params.username), taken('email', params.email)]);
  if (byUsername && byEmail) return 'REGISTERED_BY_EMAIL_AND_USERNAME';
  if (byUsername) return 'REGISTERED_BY_USERNAME';
  if (byEmail) return 'REGISTERED_BY_EMAIL';
  return 'NOT_REGISTERED';
});

// MarketingRemoteStorageImpl.createMarketingSubscription: records the address once.
Parse.Cloud.define('SUBSCRIBE_USER_TO_MARKETING', async ({ params, user }) => {
  const email = String(params.userEmail || '').trim().toLowerCase();
  if (!/^[^@\s]+@[^@\s]+$/.test(email)) return { isSuccessful: false };
  const existing = await new Parse.Query('MarketingSubscription').equalTo('email', email).first(master);
  const row = existing || new Parse.Object('MarketingSubscription');
  row.set('email', email);
  if (user) row.set('user', user);
  await row.save(null, master);
  return { isSuccessful: true };
});

// CheckAppVersionUseCase: the actual version from AppConfig; critical when an AppVersion row of
// that version (of the platform, when a `platform` param is given) says so.
Parse.Cloud.define('CHECK_APP_VERSION', async ({ params }) => {
  const config = await new Parse.Query('AppConfig').first(master);
  if (!config) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No AppConfig row.');
  const actualVersion = config.get('actualVersion');
  const q = new Parse.Query('AppVersion').equalTo('version', actualVersion).equalTo('isCritical', true);
  if (params.platform) q.equalTo('platform', params.platform);
  return { actualVersion, isCritical: (await q.count(master)) > 0 };
});

// The DSP libraries and system objects: one DSPLibrary row per platform (version, payload,
// payloadX86). The payload is encrypted with AES-256-GCM under a fresh key; the answer carries
// base64(iv[12] | ciphertext | tag[16]) and base64(RSA-OAEP-SHA1(client public key, AES key)).
async function library(platform) {
  const row = await new Parse.Query('DSPLibrary').equalTo('platform', platform).first(master);
  if (!row) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `No DSPLibrary row for ${platform}.`);
  return row;
}

function publicKeyOf(text) {
  const key = String(text || '').trim();
  try {
    if (key.includes('-----BEGIN')) return crypto.createPublicKey(key);
    const der = Buffer.from(key.replace(/\s+/g, ''), 'base64');
    try {
      return crypto.createPublicKey({ key: der, format: 'der', type: 'spki' });
    } catch (e) {
      return crypto.createPublicKey({ key: der, format: 'der', type: 'pkcs1' });
    }
  } catch (e) {
    throw new Parse.Error(Parse.Error.SCRIPT_FAILED, 'publicKey must be an RSA public key (PEM, or base64 DER).');
  }
}

function encrypt(payload, publicKeyText) {
  const publicKey = publicKeyOf(publicKeyText);
  const key = crypto.randomBytes(32);
  const iv = crypto.randomBytes(12);
  const cipher = crypto.createCipheriv('aes-256-gcm', key, iv);
  const data = Buffer.concat([iv, cipher.update(Buffer.from(payload, 'utf8')), cipher.final(), cipher.getAuthTag()]);
  const encryptedKey = crypto.publicEncrypt({ key: publicKey, padding: crypto.constants.RSA_PKCS1_OAEP_PADDING }, key);
  return { data: data.toString('base64'), encryptedKey: encryptedKey.toString('base64') };
}

Parse.Cloud.define('GET_ENCRYPTED_LIBRARY', async ({ params }) => {
  const { data, encryptedKey } = encrypt((await library('android')).get('payload'), params.publicKey);
  return { library: data, encryptedKey };
});

Parse.Cloud.define('GET_ENCRYPTED_SYSTEM_OBJECT', async ({ params }) => {
  const row = await library('macos');
  const payload = params.isX86 && row.get('payloadX86') ? row.get('payloadX86') : row.get('payload');
  const { data, encryptedKey } = encrypt(payload, params.publicKey);
  return { systemObject: data, encryptedKey };
});

Parse.Cloud.define('GET_ENCRYPTED_GEO_LIBRARY', async ({ params }) => {
  const { data, encryptedKey } = encrypt((await library('windows')).get('payload'), params.publicKey);
  return { systemObject: data, encryptedKey };
});

Parse.Cloud.define('GET_ENCRYPTED_LIBRARY_VERSION', async () => (await library('android')).get('version'));
Parse.Cloud.define('GET_ENCRYPTED_SYSTEM_OBJECT_VERSION', async () => (await library('macos')).get('version'));
Parse.Cloud.define('GET_ENCRYPTED_SYSTEM_OBJECT_VERSION_WINDOWS', async () => (await library('windows')).get('version'));

// A published preset's comment_count (read by the library, never written by it) counts the comments
// on it that are not hidden, recounted whenever one is saved or deleted.
async function recountComments({ object }) {
  const target = object.get('targetID');
  const preset = target && (await new Parse.Query('presetPublished').get(target, master).catch(() => null));
  if (!preset) return;
  const q = new Parse.Query('comment').equalTo('targetID', target).notEqualTo('isHidden', true);
  preset.set('comment_count', await q.count(master));
  await preset.save(null, master);
}
Parse.Cloud.afterSave('comment', recountComments);
Parse.Cloud.afterDelete('comment', recountComments);
