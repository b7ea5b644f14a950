// Stand-in for the backend's mail service, which can't be had here: each mail parse-server sends
// (a password reset) is appended as one JSON line to options.file instead of being delivered.
const fs = require('fs');

module.exports = options => ({
  sendMail: ({ to, subject, text }) => {
    fs.appendFileSync(options.file, JSON.stringify({ to, subject, text, sentAt: new Date().toISOString() }) + '\n');
  },
});
