#!/usr/bin/env python3
"""Stand-in for the app's server, which can't be had here.

Takes a POST of {"service": name, "values": {column: value}} and answers
{"iCode": 1, "ds": [rows]}: the rows of that service in exchange_data.json whose columns hold the
values sent. An unknown service gets {"iCode": -1, "ds": []}.
Start: python3 stubs/exchange_server.py [port]   (port 18086 by default, where server_url points)
"""
import json, os, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

DATA = os.path.join(os.path.dirname(os.path.abspath(__file__)), "exchange_data.json")


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        request = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        with open(DATA) as f:
            services = json.load(f)
        values = request.get("values", {})
        if request.get("service") in services:
            rows = [row for row in services[request["service"]]
                    if all(row.get(k) == str(v) for k, v in values.items())]
            reply = {"iCode": 1, "ds": rows}
        else:
            reply = {"iCode": -1, "ds": []}
        body = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 18086
    HTTPServer(("127.0.0.1", port), Handler).serve_forever()
