# Stand-in for the mods (WordPress), affiliates and check servers: server.py PORT serves
# data/ on 127.0.0.1 and prints its port (0: a free one).
import json, sys
from http.server import BaseHTTPRequestHandler, HTTPServer
from pathlib import Path
from urllib.parse import parse_qsl, urlsplit

DATA = Path(__file__).parent / "data"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlsplit(self.path)
        name = url.path.rsplit("/", 1)[-1]
        name = name if name in ("posts", "check") else "affiliates"
        body = json.loads((DATA / f"{name}.json").read_text())
        if name == "posts":
            query = dict(parse_qsl(url.query))
            ids = [int(i) for i in query.get("include", "").split(",") if i]
            body = [post for post in body if not ids or post["id"] in ids]
            if query.get("orderby") == "include":
                body.sort(key=lambda post: ids.index(post["id"]))
            body = body[: int(query.get("per_page", 10))]
        self.send_response(200)
        self.end_headers()
        self.wfile.write(json.dumps(body).encode())


server = HTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
print(server.server_port, flush=True)
server.serve_forever()
