# Local stand-in for the app's backend (the real one can't be had): login codes, tokens, update info, files, uploads.
"""Run from the project root:  python3 stubs/server/server.py [--port 8080]
Binds 127.0.0.1 only. All state (codes, tokens) is kept in memory and lost on exit."""
import argparse, datetime, hashlib, io, json, os, re, secrets, socket, sys, threading, zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, quote, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = os.path.join(HERE, "data")
UPLOADS = os.path.join(HERE, "uploads")
ASSETS = os.path.normpath(os.path.join(HERE, "..", "..", "src", "main", "assets"))

lock = threading.Lock()
codes = {}    # phone -> pending 6-digit code
tokens = {}   # phone -> current token
created = {}  # phone -> first login time (ISO)


def now_iso():
    return datetime.datetime.now().isoformat(timespec="seconds")


def login_json(phone, token, ip):
    with lock:
        created.setdefault(phone, now_iso())
    uid = str(10000000 + int(hashlib.sha256(phone.encode()).hexdigest(), 16) % 90000000)  # stable per phone
    return {"token": token, "userInfo": {
        "u_id": uid, "u_name": "user" + phone[-4:], "u_phone": phone, "u_email": "",
        "u_create_time": created[phone], "u_realname": "", "u_logintime": now_iso(), "u_loginip": ip}}


def zip_bytes(entries):
    """entries: list of (name, bytes or None for a folder)."""
    buf = io.BytesIO()
    with zipfile.ZipFile(buf, "w", zipfile.ZIP_DEFLATED) as z:
        for name, data in entries:
            if data is None:
                z.writestr(zipfile.ZipInfo(name), b"")
            else:
                z.writestr(name, data)
    return buf.getvalue()


def skin_zip():
    """The app's skin assets, its skin.xml carrying the htmlVersion that update.json announces."""
    with open(os.path.join(DATA, "update.json"), encoding="utf-8") as f:
        version = json.load(f)["htmlVersion"]
    entries = [("skin/", None)]
    for sub in ("html", "skin"):
        root = os.path.join(ASSETS, sub)
        entries.append(("skin/%s/" % sub, None))
        for dirpath, dirnames, filenames in os.walk(root):
            dirnames.sort()
            rel = os.path.relpath(dirpath, root).replace(os.sep, "/")
            prefix = "skin/%s/" % sub + ("" if rel == "." else rel + "/")
            if rel != ".":
                entries.append((prefix, None))
            for f in sorted(filenames):
                with open(os.path.join(dirpath, f), "rb") as fh:
                    data = fh.read()
                if prefix + f == "skin/skin/skin.xml":
                    data = re.sub(rb"<version>[^<]*</version>", b"<version>%s</version>" % version.encode(), data, count=1)
                entries.append((prefix + f, data))
    return zip_bytes(entries)


def parse_multipart(body, ctype):
    """Return (filename or None, bytes) of the first file part (or first part)."""
    m = re.search(r'boundary="?([^";]+)"?', ctype)
    if not m:
        return None, body
    found = None
    for part in body.split(b"--" + m.group(1).encode())[1:]:
        if part.startswith(b"--"):
            break
        head, _, data = part[2:].partition(b"\r\n\r\n")
        if data.endswith(b"\r\n"):
            data = data[:-2]
        fn = re.search(rb'filename="([^"]*)"', head)
        if fn:
            return fn.group(1).decode("utf-8", "replace"), data
        found = found or (None, data)
    return found or (None, b"")


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def log_request(self, code="-", size="-"):
        pass  # we log our own one-liner in send()

    def log_line(self, status, size):
        sys.stderr.write("%s %s %s %s -> %s %s\n" % (now_iso(), self.client_address[0], self.command, self.path, status, size))
        sys.stderr.flush()

    def send(self, body, ctype="application/json; charset=utf-8", status=200, cookie=False):
        if not isinstance(body, bytes):
            body = json.dumps(body, ensure_ascii=False).encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(body)))
        if cookie:
            self.send_header("Set-Cookie", "session=%s; Path=/" % secrets.token_hex(16))
        self.end_headers()
        self.wfile.write(body)
        self.log_line(status, len(body))

    def not_found(self):
        self.send({"code": "404"}, status=404)

    def refuse(self):
        # Drop the connection without any HTTP response: the /App client treats the body as the
        # login JSON and only notices a refusal when the request itself fails.
        self.close_connection = True
        try:
            self.connection.shutdown(socket.SHUT_RDWR)
        except OSError:
            pass
        self.log_line("closed", 0)

    def do_GET(self):
        self.route(b"")

    def do_POST(self):
        n = int(self.headers.get("Content-Length") or 0)
        self.route(self.rfile.read(n) if n > 0 else b"")

    def route(self, body):
        url = urlsplit(self.path)
        path = url.path
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        if self.command == "POST" and "x-www-form-urlencoded" in self.headers.get("Content-Type", ""):
            q.update({k: v[0] for k, v in parse_qs(body.decode("utf-8", "replace")).items()})
        phone, ip, port = q.get("accountID", ""), self.client_address[0], self.server.server_address[1]

        if path == "/App/Login/sendCode":
            if not phone:
                return self.send({"code": "1", "msg": "no phone"})
            code = "%06d" % secrets.randbelow(1000000)
            with lock:
                codes[phone] = code
            print("code for %s: %s" % (phone, code), flush=True)
            return self.send({"code": "0", "msg": "sent"})

        if path == "/App/Login/codeLoginHandle":
            given = q.get("verifyCode", "")
            with lock:
                ok = bool(phone and given) and codes.get(phone) == given
                if ok:
                    del codes[phone]
                    tokens[phone] = secrets.token_hex(16)
            if not ok:
                return self.send({"code": "1", "msg": "验证码错误"})
            return self.send(login_json(phone, tokens[phone], ip), cookie=True)

        if path in ("/Login/tokenLoginHandle", "/App/Login/tokenLoginHandle"):
            token = q.get("token", "")
            with lock:
                ok = bool(phone and token) and tokens.get(phone) == token
            if path.startswith("/App/"):
                return self.send(login_json(phone, token, ip), cookie=True) if ok else self.refuse()
            if not ok:
                return self.send({"code": "1", "msg": "token invalid"})
            data = json.dumps(login_json(phone, token, ip), ensure_ascii=False)
            return self.send({"code": "0", "data": data}, cookie=True)

        if path == "/update/update.json":
            with open(os.path.join(DATA, "update.json"), encoding="utf-8") as f:
                return self.send(f.read().replace("{port}", str(port)).encode("utf-8"))

        if path == "/App/Notice/announcement":
            with open(os.path.join(DATA, "announcement.json"), encoding="utf-8") as f:
                a = json.load(f)
            return self.send({"code": "0", "data": {"title": a.get("title", ""), "content": a.get("content", "")}})

        if path == "/files/skin.zip":
            return self.send(skin_zip(), "application/zip")
        if path == "/files/broken.zip":
            return self.send(b"This is not a zip archive, on purpose.\n" * 50, "application/zip")
        if path == "/files/xuelele.apk":
            apk = zip_bytes([("PLACEHOLDER.txt", b"Placeholder package from the local stand-in server; not a real app.\n")])
            return self.send(apk, "application/vnd.android.package-archive")
        if path.startswith("/files/"):
            name = unquote(path[len("/files/"):])
            full = os.path.join(UPLOADS, name)
            if "/" in name or name in ("", ".", "..", ".gitignore") or not os.path.isfile(full):
                return self.not_found()
            with open(full, "rb") as f:
                return self.send(f.read(), "application/octet-stream")

        if path == "/upload" and self.command == "POST":
            name = q.get("name")
            if "multipart/form-data" in self.headers.get("Content-Type", ""):
                fn, body = parse_multipart(body, self.headers["Content-Type"])
                name = fn or name
            if not body:
                return self.send({"result": "fail", "reason": "empty body"})
            name = os.path.basename((name or "upload.bin").replace("\\", "/"))
            if name in ("", ".", "..", ".gitignore"):
                name = "upload.bin"
            os.makedirs(UPLOADS, exist_ok=True)
            with open(os.path.join(UPLOADS, name), "wb") as f:
                f.write(body)
            return self.send({"result": "success", "data": {
                "name": name, "size": len(body), "url": "http://localhost:%d/files/%s" % (port, quote(name))}})

        m = re.fullmatch(r"/app/(?:alert/)?view/([^/]+\.js)", path)
        if m:
            name = unquote(m.group(1))
            full = os.path.join(ASSETS, "app", "view", name)
            if "/" in name or "\\" in name or ".." in name or not os.path.isfile(full):
                return self.not_found()
            with open(full, "rb") as f:
                return self.send(f.read(), "application/javascript; charset=utf-8")

        return self.not_found()


def main():
    ap = argparse.ArgumentParser(description="Local stand-in backend (loopback only).")
    ap.add_argument("--port", type=int, default=8080)
    port = ap.parse_args().port
    os.makedirs(UPLOADS, exist_ok=True)
    gi = os.path.join(UPLOADS, ".gitignore")
    if not os.path.exists(gi):
        with open(gi, "w") as f:
            f.write("*\n!.gitignore\n")
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print("stand-in backend on http://127.0.0.1:%d (assets: %s)" % (port, ASSETS), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
