#!/usr/bin/env python3
"""Stand-in for the IPTV panel that the app talks to (not the real one): a small HTTP server on
127.0.0.1 that serves player_api.php (login, categories, streams, series info, short EPG),
renew.php (a billing stand-in: it always answers unpaid, from the account's own expiry),
watch/nowplaying.php, update.json and the update file, all from a JSON data file that it reads
again on every request. Every stream URL gets the same empty MP3 of media_seconds, so that the
player has something to load; real media is the device's.

    python3 stubs/panel.py [PORT] [DATA_FILE]      (defaults: 8765, stubs/panel.json)
"""
import base64, json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import urlparse, parse_qs

DATA = sys.argv[2] if len(sys.argv) > 2 else os.path.join(os.path.dirname(os.path.abspath(__file__)), "panel.json")
LISTS = {"get_live_categories": "live_categories", "get_live_streams": "live_streams",
         "get_vod_categories": "vod_categories", "get_vod_streams": "vod_streams",
         "get_series_categories": "series_categories", "get_series": "series"}
B64 = lambda s: base64.b64encode(s.encode()).decode()


def account(d, user, password):
    a = d["accounts"].get(user)
    return a if a and a["password"] == password else None


def short_epg(d, sid, limit):
    progs = d["epg"].get(sid, [])
    if not progs:
        return []
    slot = 1800
    start = int(time.time()) // slot * slot
    return [{"title": B64(progs[i % len(progs)][0]), "description": B64(progs[i % len(progs)][1]),
             "start_timestamp": str(start + i * slot), "stop_timestamp": str(start + (i + 1) * slot)}
            for i in range(limit)]


def player_api(d, q):
    a = account(d, q.get("username", ""), q.get("password", ""))
    if not a:
        return {"user_info": {"auth": 0}}
    action = q.get("action", "")
    if not action:
        return {"user_info": {"auth": 1, "username": q["username"], "status": a["status"], "exp_date": str(a["exp"]),
                              "is_trial": "1" if a["kind"] == "trial" else "0"}}
    if action in LISTS:
        return d[LISTS[action]]
    if action == "get_series_info":
        return d["series_info"].get(q.get("series_id", ""), {"info": {}, "episodes": {}})
    if action == "get_short_epg":
        return {"epg_listings": short_epg(d, q.get("stream_id", ""), int(q.get("limit", "4")))}
    return {}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        with open(DATA, encoding="utf-8") as f:
            d = json.load(f)
        base = "http://" + self.headers.get("Host", "127.0.0.1")
        if url.path == "/player_api.php":
            return self.send(player_api(d, q))
        if url.path == "/renew.php":
            a = account(d, q.get("username", ""), q.get("password", ""))
            if not a:
                return self.send({"ok": False})
            return self.send({"ok": True, "kind": a["kind"], "url": a.get("renew_url", ""), "exp": a["exp"],
                              "ended": a["exp"] < time.time()})
        if url.path == "/watch/nowplaying.php":
            return self.send({"title": d["now_playing"].get(q.get("id", ""), "")})
        if url.path == "/update.json":
            return self.send(dict(d["update"], url=base + "/update.apk"))
        if url.path.split("/")[1] in ("live", "movie", "series"):
            return self.send(silence(d["media_seconds"]), "audio/mpeg")
        if url.path == "/update.apk":
            return self.send(update_file(d), "application/vnd.android.package-archive")
        self.send({"error": "not found"}, status=404)

    def send(self, body, ctype="application/json", status=200):
        raw = body if isinstance(body, bytes) else json.dumps(body).encode()
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(raw)))
        self.end_headers()
        self.wfile.write(raw)

    def log_message(self, *args):
        pass


def silence(seconds):
    """A stream of empty MP3 frames (32 kb/s, 32 kHz mono, 36 ms each), so that a player can load one,
    learn its length and play it."""
    frame = b"\xff\xfb\x18\xc0" + bytes(140)
    return frame * (seconds * 1000 // 36)


def update_file(d):
    """The update's bytes: its version line repeated to the size the data file gives."""
    line = ("brivorio-tv " + d["update"]["version"] + "\n").encode()
    return (line * (d["update"]["size"] // len(line) + 1))[:d["update"]["size"]]


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8765
    print(f"panel stub on http://127.0.0.1:{port} serving {DATA}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
