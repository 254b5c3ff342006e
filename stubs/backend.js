// Stand-in for the passenger app's backend, which can't be had here: a small HTTP server on this
// machine's loopback that answers the app's form posts (field `type` names the request) with JSON,
// keeping users, verification codes and favourite places in memory. "SMS" to a user is printed
// on standard output as `SMS to <number>: <code>`, standing in for the SMS gateway.
// Start: node stubs/backend.js  (PORT in the environment, else 8765; the app's
// CommonUtilities.SERVER_URL points here)
'use strict';
const http = require('http');
const querystring = require('querystring');
const labels = require('./labels.json');

const users = {};   // mobile number -> {iUserId, vPhone, vPassword, vCode}
const places = {};  // user id -> [{placeId, name, lat, long, address}]
let nextUserId = 1;
let nextPlaceId = 1;

function sms(number, text) {
  console.log(`SMS to ${number}: ${text}`);
}

function digits(count) {
  let s = '';
  for (let i = 0; i < count; i++) s += Math.floor(Math.random() * 10);
  return s;
}

function profile(user) {
  return { iUserId: user.iUserId, vPhone: user.vPhone, vCode: user.vCode };
}

function placeList(userId) {
  return { Action: '1', favoritePlaces: places[userId] || [] };
}

function parsePlace(p) {
  const place = JSON.parse(p.place || '{}');
  return { name: place.name, lat: place.lat, long: place.long, address: place.address, placeId: place.placeId };
}

const handlers = {
  UpdateLanguagewithoutid(p) {
    const table = labels[p.vCode];
    return table ? { Action: '1', LanguageLabels: table } : { Action: '0' };
  },
  signup(p) {
    if (users[p.vPhone]) return { Action: '0', message: 'LBL_MOBILE_EXIST' };
    const user = { iUserId: String(nextUserId++), vPhone: p.vPhone, vPassword: p.vPassword, vCode: p.vCode };
    users[p.vPhone] = user;
    return { Action: '1', message: profile(user) };
  },
  signIn(p) {
    const user = users[p.vEmail];
    if (!user || user.vPassword !== p.vPassword) return { Action: '0', message: 'LBL_WRONG_DETAIL' };
    user.vCode = p.vCode || user.vCode;
    return { Action: '1', message: profile(user) };
  },
  isNumberExist(p) {
    return users[p.Phone] ? { Action: '1' } : { Action: '0', Error: 'LBL_NO_USER_FOUND' };
  },
  sendVerificationSMS(p) {
    const code = digits(4);
    sms(p.MobileNo, code);
    return { Action: '1', message: code };
  },
  GenerateNewPassword(p) {
    const user = users[p.Phone];
    if (!user) return { Action: '0', message: 'LBL_NO_USER_FOUND' };
    user.vPassword = digits(6);
    sms(user.vPhone, user.vPassword);
    return { Action: '1', message: (labels[user.vCode] || labels.EN).LBL_NEW_PASSWORD_SENT };
  },
  saveFavoritePlaces(p) {
    const place = parsePlace(p);
    place.placeId = String(nextPlaceId++);
    (places[p.userId] = places[p.userId] || []).push(place);
    return placeList(p.userId);
  },
  modifyFavoritePlaces(p) {
    const place = parsePlace(p);
    const list = places[p.userId] || [];
    const i = list.findIndex((old) => old.placeId === place.placeId);
    if (i >= 0) list[i] = place;
    return placeList(p.userId);
  },
  loadFavoritePlaces(p) {
    return placeList(p.userId);
  },
  deleteFavoritePlaces(p) {
    const list = places[p.userId] || [];
    const i = list.findIndex((place) => place.placeId === p.placeId);
    if (i < 0) return { Action: '0', message: 'LBL_NO_PLACE_FOUND' };
    list.splice(i, 1);
    return placeList(p.userId);
  },
};

const server = http.createServer((req, res) => {
  let body = '';
  req.setEncoding('utf8');
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const p = querystring.parse(body);
    let reply;
    try {
      reply = handlers.hasOwnProperty(p.type) ? handlers[p.type](p) : { Action: '0' };
    } catch (e) {
      reply = { Action: '0', message: String(e.message) };
    }
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' });
    res.end(JSON.stringify(reply));
  });
});

server.listen(Number(process.env.PORT) || 8765, '127.0.0.1', () => {
  console.log(`backend stand-in listening on http://127.0.0.1:${server.address().port}/`);
});
